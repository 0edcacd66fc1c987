// Stand-in for Minecraft's MultiPlayerGameMode: the client's game mode and its menu clicks, which are applied to
// the client's menu and sent to the server's copy of it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private GameType mode;

    public MultiPlayerGameMode(Minecraft minecraft, GameType mode) {
        this.minecraft = minecraft;
        this.mode = mode;
    }

    public GameType getPlayerMode() { return mode; }

    public void setLocalMode(GameType mode) { this.mode = mode; }

    public boolean hasInfiniteItems() { return mode.isCreative(); }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        player.containerMenu.clicked(slotId, button, type);
        var server = minecraft.getSingleplayerServer();
        if (server == null) return;
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayer(player.getUUID());
            if (sp != null && sp.containerMenu.containerId == containerId) {
                sp.containerMenu.clicked(slotId, button, type);
                sp.containerMenu.broadcastChanges();
            }
        });
    }
}
