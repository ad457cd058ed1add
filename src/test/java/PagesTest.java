/*
 * Tests open Help and About from the main menu and compare the text held by the pages' sequencer
 * with resources 40 to 42. They then check the page box, its text and its scroll arrows on screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Help and About: the pages that the engine's SequencePlayer plays.
 */
public class PagesTest extends GameHarness {

    byte[] page() throws Exception {
        return ((Sequencer) field(game.pages, "sequencer")).text;
    }

    /**
     * An arrow counts as drawn when the pixel at x 88, 4 below y, has the same yellow that shows
     * expects for font 1.
     */
    boolean arrow(int y) throws Exception {
        return pixel(88, y + 4) == 0xFFDD33;
    }

    @Test
    public void helpShowsItsFirstPageInTheBoxOverTheBackdrop() throws Exception {
        start();
        toMainMenu();
        press(DOWN, DOWN, SELECT);
        run(50);
        assertEquals(2, game.currentScreen);
        assertArrayEquals(midlet.resources.readBytes(40), page());
        assertEquals(0x102040, pixel(2, 100));
        assertTrue(shows(0, "Race your car to the", 26, 37));
        // This line sits ten lines below the first at 12 pixels each: y = 37 + 120 = 157.
        assertTrue(shows(0, "side, and UP", 26, 37 + 10 * 12));
        // No white pixel in columns 20 or 155 means the text stays inside the box.
        for (int y = 0; y < 208; y++) {
            assertFalse(pixel(20, y) == 0xFFFFFF || pixel(155, y) == 0xFFFFFF);
        }
    }

    @Test
    public void downAndUpPageInsideALongPageAndTheArrowsShowTheWay() throws Exception {
        start();
        toMainMenu();
        // UP on the first part of the page leaves it where it is.
        press(DOWN, DOWN, SELECT, UP);
        assertTrue(shows(0, "Race your car to the", 26, 37));
        // On the first part the arrow at y 7 is drawn and the one at y 188 is not; DOWN swaps
        // them.
        assertTrue(arrow(7));
        assertFalse(arrow(188));
        press(DOWN);
        assertTrue(shows(0, "straightens it", 26, 37));
        assertFalse(arrow(7));
        assertTrue(arrow(188));
        press(UP);
        assertTrue(shows(0, "Race your car to the", 26, 37));
    }

    @Test
    public void selectGoesToTheNextPageAndAfterTheLastBackToTheMenu() throws Exception {
        start();
        toMainMenu();
        press(DOWN, DOWN, SELECT, SELECT);
        assertArrayEquals(midlet.resources.readBytes(41), page());
        press(SOFT_LEFT);
        assertEquals(2, game.currentScreen);
        run(200);
        // The first SOFT_LEFT leaves the pages on screen. The second, 200 ms later, returns to the
        // main menu with Help, entry 2, still selected.
        press(SOFT_LEFT);
        assertEquals(1, game.currentScreen);
        assertEquals(1, state());
        assertEquals(2, selection());
    }

    @Test
    public void aboutShowsItsPageAndReturns() throws Exception {
        start();
        toMainMenu();
        press(UP, UP, SELECT);
        assertArrayEquals(midlet.resources.readBytes(42), page());
        assertEquals(2, game.currentScreen);
        press(SELECT);
        assertEquals(1, game.currentScreen);
        assertEquals(3, selection());
    }
}
