// Stand-in for Minecraft's Component: a piece of chat text (literal or translatable) with its siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The rendered plain text, siblings appended. */
    String getString();

    List<Component> getSiblings();
}
