// Stand-in for Minecraft's ClientPacketListener: the client end of the connection.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.GameType;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    public Minecraft minecraft() { return minecraft; }

    /** Runs the command on the server as this player, as typing it in chat does. */
    public void sendCommand(String command) {
        // Runs the command on the integrated server instead of sending a packet, as the real
        // listener does; with no such server or no player it does nothing.
        var server = minecraft.getSingleplayerServer();
        if (server == null || minecraft.player == null) return;
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getUUID());
            if (player != null) server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), command);
        });
    }

    public void handleLogin(GameType mode, int permissionLevel) {
        minecraft.gameMode.setLocalMode(mode);
        minecraft.player.setPermissionLevel(permissionLevel);
    }

    public void handleGameMode(GameType mode) { minecraft.gameMode.setLocalMode(mode); }

    public void handlePermissionLevel(int level) { minecraft.player.setPermissionLevel(level); }

    public void handleSystemChat(Component message, boolean actionBar) { minecraft.gui.show(message, actionBar); }

    public void handleSoundEvent(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Prints the sound id instead of playing it.
        minecraft.gui.print("[sound] " + sound.getLocation());
    }

    public void handleTabListCustomisation(ClientboundTabListPacket packet) {
        minecraft.gui.print("[tab list] " + packet.footer().getString());
    }

    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        var menu = minecraft.player.inventoryMenu;
        if (packet.containerId() == -1 && packet.slot() == -1) {
            menu.setCarried(packet.item());
        } else if (packet.containerId() == menu.containerId && packet.slot() >= 0 && packet.slot() < menu.slots.size()) {
            menu.slots.get(packet.slot()).set(packet.item());
        }
    }
}
