// Stand-in for Minecraft's PlayerList: the players online and the operator list.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators are kept in memory only, as UUIDs with no level, unlike the game's op list, which
     * keeps a level per entry and is saved to disk.
     */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** A player joins: their saved data is read, then the data-pack sync for them, then the login event. */
    public void placeNewPlayer(ServerPlayer player) {
        PlayerDataStorage.load(server, player);
        players.add(player);
        int selected = player.getInventory().selected;
        player.connection.toClient(c -> c.minecraft().player.getInventory().selected = selected);
        player.connection.toClient(c -> c.handleLogin(player.gameMode(), server.getProfilePermissions(player.getGameProfile())));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        player.inventoryMenu.broadcastChanges();
    }

    public void remove(ServerPlayer player) {
        PlayerDataStorage.save(server, player);
        players.remove(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
        sendPermissionLevel(profile);
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
        sendPermissionLevel(profile);
    }

    private void sendPermissionLevel(GameProfile profile) {
        ServerPlayer player = getPlayer(profile.getId());
        if (player != null) {
            int level = server.getProfilePermissions(profile);
            player.connection.toClient(c -> c.handlePermissionLevel(level));
        }
    }
}
