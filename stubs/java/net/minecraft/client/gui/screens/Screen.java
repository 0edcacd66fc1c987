// Stand-in for Minecraft's Screen: a GUI screen; the modifier keys follow the host's simulated click.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static boolean shiftDown;
    private static boolean controlDown;

    protected final Component title;

    protected Screen(Component title) { this.title = title; }

    public static boolean hasShiftDown() { return shiftDown; }

    public static boolean hasControlDown() { return controlDown; }

    /** The host holds the modifier keys down for one simulated click. */
    public static void setModifiers(boolean shift, boolean control) {
        shiftDown = shift;
        controlDown = control;
    }

    /** Called when the screen is shown. */
    public final void init(net.minecraft.client.Minecraft minecraft, int width, int height) { init(); }

    protected void init() {}

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean charTyped(char codePoint, int modifiers) { return false; }

    public void onClose() {}
}
