/*
 * Tests launch the MIDlet and check each opening screen by pixel colours, on-screen text and
 * dialog state, from the splash through the sound prompt and title to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start: splash, sound prompt, title and main menu.
 */
public class StartTest extends GameHarness {

    @Test
    public void splashShowsItsImagesThenTheSoundPrompt() throws Exception {
        start();
        run(100);
        // (88, 104) is the screen centre. It shows one colour at 100 ms and another by 2100 ms.
        assertEquals(0x223355, pixel(88, 104));
        run(2000);
        assertEquals(0x553322, pixel(88, 104));
        run(1900);
        assertEquals(5, state());
        assertTrue(shows(0, "Sound?", 70, 90));
    }

    @Test
    public void softKeysAnswerTheSoundPromptAndOpenTheTitle() throws Exception {
        start();
        run(4000);
        press(SOFT_LEFT);
        assertTrue(midlet.soundOn);
        assertEquals(4, state());
        // Calling start again launches a new MIDlet for the second answer.
        start();
        run(4000);
        press(SOFT_RIGHT);
        assertFalse(midlet.soundOn);
        assertEquals(4, state());
    }

    @Test
    public void titleBlinksItsPromptAndAnyKeyOpensTheMainMenuWithMusic() throws Exception {
        start();
        run(4000);
        press(SOFT_LEFT);
        assertEquals(0x335522, pixel(88, 20));
        // Whichever way the prompt starts, it flips after 800 ms and flips back after 1600 ms.
        boolean first = shows(0, "Press any key", 49, 185);
        run(800);
        assertTrue(first != shows(0, "Press any key", 49, 185));
        run(800);
        assertEquals(first, shows(0, "Press any key", 49, 185));
        // '3' stands for any key: it opens the main menu and starts the music.
        press('3');
        assertEquals(1, state());
        assertNotNull(field(midlet, "music"));
    }

    @Test
    public void mainMenuSelectionMovesBetweenSpritesAndWraps() throws Exception {
        start();
        toMainMenu();
        assertTrue(shows(1, "RACE", 72, 36));
        assertEquals(0xFFFFFF, pixel(55, 84));
        press(DOWN);
        assertEquals(1, selection());
        assertEquals(0xFFFFFF, pixel(49, 96));
        assertFalse(pixel(55, 84) == 0xFFFFFF);
        // The five entries wrap: UP, UP from 1 gives 0 then 4, and DOWN from 4 gives 0.
        press(UP, UP);
        assertEquals(4, selection());
        press(DOWN);
        assertEquals(0, selection());
    }
}
