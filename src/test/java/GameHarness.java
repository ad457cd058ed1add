import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host on a 176x208 screen, stops its frame
 * loop and steps the frames itself, 50 ms each, so that a test is the same on every run.
 */
public abstract class GameHarness {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    RandomUtil midlet;
    GameEngine game;

    /**
     * Extra host arguments, such as "--rms file", come first.
     */
    void start(String... hostArgs) throws Exception {
        // Six fixed arguments follow the caller's, and the MIDlet class name stays last.
        String[] args = new String[hostArgs.length + 6];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        System.arraycopy(new String[] {"--appclassloader", "system", "--resizableDevice", "176", "208", "RandomUtil"}, 0, args, hostArgs.length, 6);
        // Remembered so that the wait below skips a MIDlet left over from an earlier start in this
        // JVM.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(args);
        Object current;
        // Polls every 10 ms with no time limit, so a MIDlet that never builds its game hangs the
        // test.
        while ((current = MIDletBridge.getCurrentMIDlet()) == before || !(current instanceof RandomUtil) || ((RandomUtil) current).game == null) {
            Thread.sleep(10);
        }
        midlet = (RandomUtil) current;
        // Pausing stops the MIDlet's own frame loop, as the class comment says, so only run and
        // press advance frames.
        midlet.pauseApp();
        Thread.sleep(120);
        game = midlet.game;
    }

    void run(int ms) {
        // Rounds up to whole 50 ms frames: run(120) steps three frames and run(0) none.
        for (int t = 0; t < ms; t += 50) {
            midlet.frame(50);
        }
    }

    /**
     * The keys are pressed in one frame, as a quick player may: they must still act in turn.
     */
    void press(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            midlet.canvas.canvas.keyPressed(keyCodes[i]);
        }
        // All keys reach the canvas before this single frame, so the game must keep their order.
        midlet.frame(50);
    }

    /**
     * Splash, sound prompt (sound on), title, then the main menu.
     */
    void toMainMenu() {
        run(4000);
        press(SOFT_LEFT, SELECT);
    }

    void startRace() throws Exception {
        start();
        toMainMenu();
        press(SELECT);
        run(50);
    }

    int state() throws Exception {
        return ((Integer) field(game.dialog, "state")).intValue();
    }

    int selection() throws Exception {
        return ((Integer) field(game.dialog, "selection")).intValue();
    }

    int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        ((Image) field(midlet.canvas.canvas, "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so that results compare with plain 0xRRGGBB colours.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Whether the screen holds the glyphs of text in font fontId at (x, y): the font's lit pixels
     * and no others, leaving out each cell's last column, which the next glyph may overlap.
     */
    boolean shows(int fontId, String text, int x, int y) throws Exception {
        Font font = midlet.canvas.getFont(fontId);
        // Font 0 draws white and every other font this yellow.
        int colour = fontId == 0 ? 0xFFFFFF : 0xFFDD33;
        int[] sheet = new int[1];
        for (int i = 0; i < text.length(); i++) {
            int glyph = font.glyphIndex[text.charAt(i)];
            for (int gx = 0; gx < font.glyphWidth(glyph) - 1; gx++) {
                for (int gy = 0; gy < font.height; gy++) {
                    font.image.getRGB(sheet, 0, 1, font.originX[glyph] + gx, font.originY[glyph] + gy, 1, 1);
                    // A sheet pixel counts as lit only when its alpha is above 128.
                    boolean lit = (sheet[0] >>> 24) > 128;
                    if (lit != (pixel(x + i * font.glyphWidth(glyph) + gx, y + gy) == colour)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    static Object field(Object owner, String name) throws Exception {
        // Walks up the class chain so that fields declared in a superclass are found too. The loop
        // ends by returning or by rethrowing at the class with no superclass.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
