import javax.microedition.lcdui.Graphics;

/**
 * The phone's screen: a MIDP GameCanvas that turns key presses into the game's key codes, the
 * places on the 3x4 key pad counted from 0 at key 1 (UP 1, LEFT 3, select 4, RIGHT 5, DOWN 7,
 * right soft key 10, left soft key 11). getKeyStates hands over the codes one at a time, in the
 * order pressed, and -1 when no press is left.
 */
public final class Display extends javax.microedition.lcdui.game.GameCanvas {

    /**
     * Codes of the key codes -1 to -7: UP, DOWN, LEFT, RIGHT, select, left and right soft key.
     */
    private static final int[] SPECIAL_KEYS = {1, 7, 3, 5, 4, 11, 10};
    private int[] pressed = new int[16];
    private int count;

    public Display() {
        super(false);
    }

    public Graphics getGraphics() {
        return super.getGraphics();
    }

    protected synchronized void keyPressed(int keyCode) {
        int code = -1;
        if (keyCode >= -7 && keyCode <= -1) {
            // -keyCode - 1 maps -1 to index 0 and -7 to index 6.
            code = SPECIAL_KEYS[-keyCode - 1];
        } else if (keyCode >= '1' && keyCode <= '9') {
            // The digits '1' to '9' give 0 to 8, their places on the pad.
            code = keyCode - '1';
        } else if (keyCode == '*') {
            code = 9;
        } else if (keyCode == '0') {
            code = 10;
        } else if (keyCode == '#') {
            code = 11;
        }
        // Once sixteen presses are waiting unread, further presses are dropped.
        if (code >= 0 && count < pressed.length) {
            pressed[count++] = code;
        }
    }

    public synchronized int getKeyStates() {
        if (count == 0) {
            return -1;
        }
        int key = pressed[0];
        // Shifts the rest down one place, so the oldest unread press always sits at index 0.
        System.arraycopy(pressed, 1, pressed, 0, --count);
        return key;
    }

    public void flush() {
        flushGraphics();
    }
}
