// Stand-in for Minecraft's CreativeModeTab: a tab of the creative screen.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final Type type;

    public CreativeModeTab(Component displayName, Type type) {
        this.displayName = displayName;
        this.type = type;
    }

    public Component getDisplayName() { return displayName; }

    public Type getType() { return type; }

    public enum Type { CATEGORY, INVENTORY, HOTBAR, SEARCH }
}
