package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a text wrapped into a box. A '*' starts a new line, lines wrap at the box width with the
 * current font, and only the lines that fit the box are drawn, starting at the slot's first line.
 */
public final class TextDrawer {
    /** First line shown, per slot. */
    private static int[] firstLines = new int[5];
    /** Number of lines of the text last drawn, per slot. */
    private static int[] lineCounts = new int[5];

    public static void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int lineGap, int slot) {
        Font font = g.getFont();
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '*') {
                lines.addElement(line.toString());
                line = new StringBuffer();
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line = new StringBuffer();
            }
            line.append(c);
        }
        lines.addElement(line.toString());
        lineCounts[slot] = lines.size();
        if (firstLines[slot] >= lines.size()) {
            firstLines[slot] = 0;
        }
        int lineHeight = font.getHeight() + lineGap;
        for (int i = firstLines[slot]; i < lines.size() && (i - firstLines[slot] + 1) * lineHeight - lineGap <= height; i++) {
            g.drawString((String) lines.elementAt(i), x, y + (i - firstLines[slot]) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Moves the slot's text on by step lines, back to the first line after the last.
     */
    public static void select(int slot, int step) {
        firstLines[slot] += step;
        if (firstLines[slot] >= lineCounts[slot]) {
            firstLines[slot] = 0;
        }
    }
}
