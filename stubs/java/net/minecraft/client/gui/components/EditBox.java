// Stand-in for Minecraft's EditBox: a text field with a cursor and a selection.
package net.minecraft.client.gui.components;

public class EditBox {
    private String value = "";
    private int cursor;
    private int highlight;

    public String getValue() { return value; }

    public void insertText(String text) {
        int from = Math.min(cursor, highlight);
        int to = Math.max(cursor, highlight);
        value = value.substring(0, from) + text + value.substring(to);
        cursor = highlight = from + text.length();
    }

    public void moveCursorToEnd(boolean select) {
        cursor = value.length();
        if (!select) highlight = cursor;
    }

    public void setHighlightPos(int pos) { highlight = Math.clamp(pos, 0, value.length()); }
}
