// Stand-in for Minecraft's LocalPlayer: the client's copy of the local player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public final ClientPacketListener connection;
    private final ClientLevel level;
    private int permissionLevel;

    public LocalPlayer(GameProfile profile, ClientLevel level, ClientPacketListener connection) {
        super(profile);
        this.level = level;
        this.connection = connection;
    }

    @Override
    public ClientLevel level() { return level; }

    public void setPermissionLevel(int level) { permissionLevel = level; }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    @Override
    public boolean isCreative() {
        Minecraft mc = Minecraft.getInstance();
        return mc.gameMode != null && mc.gameMode.getPlayerMode().isCreative();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().gui.show(message, actionBar);
    }
}
