// Stand-in for Minecraft's ServerPlayer: the server's copy of a connected player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, GameProfile profile, ServerGamePacketListenerImpl connection) {
        super(profile);
        this.server = server;
        this.connection = connection;
        inventoryMenu.setSynchronizer(new AbstractContainerMenu.ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
                connection.send(new ClientboundContainerSetSlotPacket(-1, menu.incrementStateId(), -1, stack));
            }
        });
    }

    /**
     * This always gives the overworld, where the game returns whichever level the player is in.
     */
    @Override
    public ServerLevel level() { return server.overworld(); }

    public GameType gameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        // The change reaches the client as a queued action rather than a real game-event packet.
        connection.toClient(c -> c.handleGameMode(mode));
        return true;
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    public boolean hasInfiniteMaterials() { return isCreative(); }

    @Override
    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        connection.toClient(c -> c.handleSystemChat(message, actionBar));
    }

    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        connection.toClient(c -> c.handleSoundEvent(sound, source, volume, pitch));
    }

    /** Throws the stack on the ground in front of the player (there is no world to land in here). */
    public void drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return;
        ItemStack dropped = stack.copy();
        stack.setCount(0);
        connection.toClient(c -> c.minecraft().gui.print("[dropped] " + dropped.getCount() + " x " + dropped.getHoverName().getString()));
    }
}
