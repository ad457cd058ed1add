/*
 * Each test launches the MIDlet and walks the main and options menus with key presses. It then
 * checks the settings held on the MIDlet, the options labels on screen, and which screen and entry
 * each exit returns to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu's actions and the options menu.
 */
public class MenuTest extends GameHarness {

    /**
     * Main menu, Options: state 9.
     */
    void toOptions() {
        toMainMenu();
        // DOWN moves the main menu from its first entry to Options, and SELECT opens it as state
        // 9.
        press(DOWN, SELECT);
    }

    @Test
    public void optionsLabelsFollowTheSettings() throws Exception {
        start();
        toOptions();
        assertEquals(9, state());
        assertTrue(shows(0, "Sound: on", 61, 80));
        assertTrue(shows(0, "Music: on", 61, 92));
    }

    @Test
    public void togglesRelabelAtOnceAndSwitchedOffPlayNothing() throws Exception {
        start();
        toOptions();
        press(SELECT, DOWN, SELECT);
        assertFalse(midlet.soundOn);
        assertFalse(midlet.musicOn);
        // The one-glyph-longer "off" labels start at x 58, three pixels left of the "on" labels.
        assertTrue(shows(0, "Sound: off", 58, 80));
        assertTrue(shows(0, "Music: off", 58, 92));
        Object music = field(midlet, "music");
        midlet.playMusic("begin.mid");
        // With music off, playMusic leaves the music field holding the same object.
        assertSame(music, field(midlet, "music"));
    }

    @Test
    public void savedSettingsAreReadOnTheNextStart() throws Exception {
        // The record store is kept in a file, so the second start reads the settings written here.
        start("--rms", "file");
        toOptions();
        boolean music = !midlet.musicOn;
        press(DOWN, SELECT, DOWN, SELECT);
        start("--rms", "file");
        assertEquals(music, midlet.musicOn);
        run(4000);
        press(SOFT_RIGHT, SELECT, DOWN, SELECT);
        assertFalse(midlet.soundOn);
        // The second options entry follows the stored music setting: 37 with music on, 10 with it
        // off.
        assertEquals(music ? 37 : 10, GameScreen.stateItems[9][1]);
    }

    @Test
    public void backAndTheRightSoftKeyReturnToTheMainMenuWhereItWas() throws Exception {
        start();
        toOptions();
        press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(1, state());
        // The fourth options entry goes back to the main menu with Options, entry 1, still
        // selected.
        assertEquals(1, selection());
        press(SELECT, SOFT_RIGHT);
        assertEquals(1, state());
        assertEquals(1, selection());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        toMainMenu();
        press(UP, SELECT);
        assertTrue((Boolean) field(midlet, "destroyed"));
        // The host drops the MIDlet some time after destroy, so this polls for that up to 50
        // times, 100 ms apart.
        for (int wait = 0; wait < 50 && org.microemu.MIDletBridge.getCurrentMIDlet() == midlet; wait++) {
            Thread.sleep(100);
        }
        assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
