// Stand-in for Minecraft's Gui: what the player sees on screen, here printed as lines of text (and kept, so a
// test can read them).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Gui {
    private final List<String> lines = new ArrayList<>();
    private Consumer<String> out = System.out::println;

    public void setOutput(Consumer<String> out) { this.out = out; }

    /** A chat line, or the action-bar text above the hotbar. */
    public void show(Component message, boolean actionBar) { print((actionBar ? "[action bar] " : "[chat] ") + message.getString()); }

    public synchronized void print(String line) {
        lines.add(line);
        out.accept(line);
    }

    public synchronized List<String> lines() { return List.copyOf(lines); }
}
