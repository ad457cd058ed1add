/*
 * Each test starts a fresh race and drives the pause menu and the Items grid with key presses, one
 * 50 ms frame per press call however many keys it holds. The checks read the dialog's state and
 * selection by reflection, pixels of the offscreen buffer, and the fields of the level's
 * CountdownBonus items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause menu, the inventory and its items, saving and loading a race. Level 0's slots hold
 * a bonus of kind 103 at (40, 740), one of kind 107, and an item that combines with nothing.
 */
public class InventoryTest extends GameHarness {

    CountdownBonus bonus(int slot) {
        return (CountdownBonus) game.entities.getItem(slot);
    }

    /**
     * From the race: the pause menu, then Items.
     */
    void toItems() {
        // All three keys act in one frame, in order: SOFT_LEFT pauses (state 3), DOWN moves down
        // one entry, and SELECT opens Items (state 2).
        press(SOFT_LEFT, DOWN, SELECT);
    }

    @Test
    public void theLeftSoftKeyPausesAndResumeOrTheRightSoftKeyReturns() throws Exception {
        startRace();
        run(4000);
        press(UP);
        run(500);
        press(SOFT_LEFT);
        // posY is read while paused. It must not change over the next 500 ms, and after resuming
        // it must be smaller, because driving moves the car up the map.
        int y = game.player.posY;
        assertEquals(3, state());
        assertTrue(shows(1, "Paused", 64, 30));
        run(500);
        assertEquals(y, game.player.posY);
        press(SELECT);
        assertEquals(0, game.currentScreen);
        assertTrue(game.player.posY < y);
        press(SOFT_LEFT, SOFT_RIGHT);
        assertEquals(0, game.currentScreen);
    }

    @Test
    public void itemsShowTheGridAndTheSelectedDescription() throws Exception {
        startRace();
        toItems();
        assertEquals(2, state());
        assertArrayEquals(new int[] {50, 51, 52, 11, 11, 11}, GameScreen.stateItems[2]);
        assertEquals(0x33DDDD, pixel(31 + 19, 36 + 19));
        assertEquals(0x8899AA, pixel(32, 37));
        assertTrue(shows(0, "Turbo meter: fills", 26, 122));
        // The six entries sit in three columns and wrap. LEFT, LEFT from 1 gives 0 then 5; DOWN
        // from 5 gives 2; UP from 2 gives 5 again.
        press(RIGHT);
        assertEquals(1, selection());
        press(LEFT, LEFT);
        assertEquals(5, selection());
        assertTrue(shows(0, "empty", 26, 122));
        press(DOWN);
        assertEquals(2, selection());
        press(UP);
        assertEquals(5, selection());
    }

    @Test
    public void aUsedBonusSlidesInItsMeterThenHidesAndUsedAgainReverses() throws Exception {
        startRace();
        toItems();
        press(SELECT);
        CountdownBonus bonus = bonus(0);
        assertEquals(0, game.currentScreen);
        // Selecting slot 0 returns to the race at once, and the bonus's meter shows at (40, 146).
        // 2450 ms later that pixel has another colour.
        assertEquals(0x33DDDD, pixel(40, 146));
        run(2450);
        assertEquals(0x3D5151, pixel(40, 146));
        toItems();
        // Used a second time, the bonus is still active and shown 2400 ms later, but it is hidden
        // and inactive after 2500 ms.
        press(SELECT);
        run(2400);
        assertTrue(bonus.active && !bonus.hidden);
        run(100);
        assertTrue(bonus.hidden && !bonus.active);
        toItems();
        press(RIGHT, SELECT);
        run(2400);
        assertTrue(bonus(1).active);
        run(100);
        assertFalse(bonus(1).active);
    }

    @Test
    public void theItemThatCombinesWithNothingOpensAMessageWhoseEntryReturns() throws Exception {
        startRace();
        toItems();
        // Two RIGHTs select slot 2, and using it opens message state 28 instead of returning to
        // the race.
        press(RIGHT, RIGHT, SELECT);
        assertEquals(28, state());
        assertTrue(shows(1, "Can't use it here", 20, 80));
        press(SELECT);
        assertEquals(2, state());
        assertEquals(2, selection());
    }

    @Test
    public void loadingBringsBackTheSavedRaceOrWithoutOneStartsTheLevelAgain() throws Exception {
        startRace();
        run(4000);
        press(UP);
        run(1000);
        press(SOFT_LEFT, DOWN, DOWN, DOWN, SELECT);
        run(50);
        assertEquals(0, game.currentScreen);
        // No race has been saved, so loading starts level 0 again: the car is back at 800 - 10,
        // its start height on a map 800 high.
        assertEquals(800 - 10, game.player.posY);
        press(SOFT_LEFT, DOWN, DOWN, SELECT, UP, UP, SELECT);
        toItems();
        press(SELECT);
        press(SOFT_LEFT, DOWN, DOWN, DOWN, SELECT);
        run(50);
        assertFalse(bonus(0).active);
        toItems();
        press(SELECT);
        press(SOFT_LEFT, DOWN, DOWN, SELECT, DOWN, SELECT);
        run(50);
        assertTrue(bonus(0).active);
        assertTrue((Boolean) field(bonus(0), "reversed"));
        assertEquals(5000, field(bonus(0), "elapsed"));
    }

    @Test
    public void optionsFromThePauseMenuGoBackToIt() throws Exception {
        startRace();
        press(SOFT_LEFT, UP, UP, SELECT);
        assertEquals(9, state());
        press(SOFT_RIGHT);
        assertEquals(3, state());
        // Returning keeps the pause menu's selection on the Options entry, 4, which two UPs from
        // the first entry reached.
        press(SELECT, DOWN, DOWN, DOWN, SELECT);
        assertEquals(3, state());
        assertEquals(4, selection());
    }

    @Test
    public void anEmptySlotChangesNothingAndReturnsToTheRace() throws Exception {
        startRace();
        toItems();
        // DOWN from slot 0 gives 3, an empty slot. Selecting it returns to the race with both
        // bonuses left inactive.
        press(DOWN, SELECT);
        assertEquals(0, game.currentScreen);
        assertFalse(bonus(0).active || bonus(1).active);
    }
}
