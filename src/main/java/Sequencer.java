/*
 * Wraps its text into lines once, in reset, and then shows one page of them at a time, where first
 * is the index of the top line shown. moveLeft and moveRight shift first by a whole page. The
 * font, text and size must be set before reset, and reset must run again after any of them
 * changes, since lines keeps the wrapped result.
 */
import java.util.Vector;

/**
 * A text box: reset wraps its text at spaces to its width in its font, and it shows as many
 * lines as its height holds; moveLeft pages back and moveRight on.
 */
public final class Sequencer {

    public Font font;
    public byte[] text;
    private int x;
    private int y;
    private int width;
    private int height;
    private Vector lines = new Vector();
    private int first;

    public void setOrigin(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void reset() {
        lines.removeAllElements();
        first = 0;
        int start = 0;
        while (start < text.length) {
            int end = start;
            int lineWidth = 0;
            int space = -1;
            // Letting the first byte in even when it alone is too wide gives every line at least
            // one byte, so the loop always moves on.
            while (end < text.length && (end == start || lineWidth + font.charWidth(text[end]) <= width)) {
                if (text[end] == ' ') {
                    space = end;
                }
                lineWidth += font.charWidth(text[end]) + font.spacing;
                end++;
            }
            // A word that does not fit starts the next line.
            if (end < text.length && text[end] != ' ' && space > start) {
                // For "ab cd" with room for four characters, the scan stops at 'd', so the line
                // ends at the space: "ab", then "cd".
                end = space;
            }
            byte[] line = new byte[end - start];
            System.arraycopy(text, start, line, 0, line.length);
            lines.addElement(line);
            start = end;
            // Spaces at a break are dropped, so no line starts with one.
            while (start < text.length && text[start] == ' ') {
                start++;
            }
        }
    }

    private int pageLines() {
        // Each line takes the font height plus one pixel: a box 60 high with an 11-pixel font
        // shows 5 lines.
        return height / (font.height + 1);
    }

    public void moveLeft() {
        if (isLeftEnabled()) {
            first -= pageLines();
        }
    }

    public void moveRight() {
        if (isRightEnabled()) {
            first += pageLines();
        }
    }

    public boolean isLeftEnabled() {
        return first > 0;
    }

    public boolean isRightEnabled() {
        // True while some line lies beyond the current page.
        return first + pageLines() < lines.size();
    }

    public void draw(GameCanvas canvas) {
        for (int i = 0; i < pageLines() && first + i < lines.size(); i++) {
            canvas.drawText(font.id, (byte[]) lines.elementAt(first + i), x, y + i * (font.height + 1));
        }
    }
}
