/*
 * Tests start a race, place cars by writing posX and posY directly, and after a few frames check
 * crashes, steering, standings and level changes. A written position takes effect on the next
 * frame, and the 4000 ms start delay holds the cars still.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The race of level 0 (level1.txt for level 1): the player's car in column 5 and the computer cars
 * in columns 3 and 7 start in row 49; row 32 has obstacles in columns 2 and 5, row 42 marks 15
 * and 14 in columns 3 and 7.
 */
public class RaceTest extends GameHarness {

    /**
     * This is the middle of row 32 in 16-pixel rows: 32 * 16 + 8 = 520.
     */
    static final int OBSTACLE_ROW_Y = 32 * 16 + 8;

    Vehicle car(int i) {
        return (Vehicle) game.context.actors[i];
    }

    @Test
    public void startLoadsTheLevelAndShowsTheMapCarsAndStandings() throws Exception {
        start();
        toMainMenu();
        press(SELECT);
        assertEquals(3, game.currentScreen);
        assertTrue(shows(1, "Loading...", 48, 104));
        run(50);
        assertEquals(0, game.currentScreen);
        assertEquals(3, game.context.actors.length);
        assertSame(game.player, car(0));
        assertTrue(game.player.type != 3 && car(1).type == 3 && car(2).type == 3);
        // The map is 800 high and the screen 208 high, so the view starts at the map's bottom: 800
        // - 208 = 592.
        assertEquals(800 - 208, midlet.canvas.camera.y);
        assertEquals(0x555555, pixel(100, 60));
        // Column centres at 16 pixels per column: 5 * 16 + 8 = 88 for the player, and 3 * 16 + 8 =
        // 56 and 7 * 16 + 8 = 120 for the computer cars.
        assertEquals(0x3366FF, pixel(88, 190));
        assertEquals(0xFF6633, pixel(56, 190));
        assertEquals(0xFF6633, pixel(120, 190));
        assertEquals(0xDD3333, pixel(41, 6));
        assertTrue(shows(1, "1", 77, 188) && shows(1, "3", 91, 188));
    }

    @Test
    public void anImageNeedingMoreThanTheFreeMemoryIsLoadedOnceTheCacheIsEmpty() throws Exception {
        startRace();
        int[] marker = GameCanvas.imageInfo[GameCanvas.spriteInfo[245][0]];
        int width = marker[2];
        int height = marker[3];
        // A 32000 by 32000 image needs more than the free memory, yet the marker must still be
        // drawn. The finally restores the size because imageInfo is static and outlives this test.
        marker[2] = marker[3] = 32000;
        try {
            run(50);
        } finally {
            marker[2] = width;
            marker[3] = height;
        }
        assertEquals(0xDD3333, pixel(41, 6));
    }

    @Test
    public void afterTheDelayUpDrivesTheCarAndLeftAndRightDriftItUntilUp() throws Exception {
        startRace();
        int y = game.player.posY;
        run(3900);
        assertEquals(y, game.player.posY);
        run(100);
        press(UP);
        run(2000);
        assertTrue(game.player.posY < y - 50);
        assertTrue(midlet.canvas.camera.y < 800 - 208);
        int x = game.player.posX;
        press(LEFT);
        run(500);
        assertTrue(game.player.posX < x - 10);
        press(UP);
        x = game.player.posX;
        run(500);
        assertEquals(x, game.player.posX);
        press(RIGHT);
        run(500);
        assertTrue(game.player.posX > x + 10);
    }

    @Test
    public void keysDuringTheDelayMoveNothingAndBreakNothing() throws Exception {
        startRace();
        int x = game.player.posX;
        int y = game.player.posY;
        // '9' is a plain key code, unlike the negative game keys. None of these keys may move the
        // car during the delay or keep it from driving afterwards.
        press(UP, LEFT, RIGHT, SELECT, DOWN, SOFT_RIGHT, '9');
        run(3500);
        assertEquals(x, game.player.posX);
        assertEquals(y, game.player.posY);
        run(2000);
        assertTrue(game.player.posY < y);
        press(LEFT);
        run(500);
        assertTrue(game.player.posX < x);
    }

    @Test
    public void anObstacleCrashesTheCarWhichStopsThenDrivesOnSpared1000ms() throws Exception {
        startRace();
        run(4000);
        press(UP);
        run(1000);
        Vehicle player = game.player;
        // On the obstacle row the car crashes within 100 ms, and its posY stays unchanged while it
        // is crashing.
        player.posY = OBSTACLE_ROW_Y;
        run(100);
        assertTrue(player.crashing);
        run(1000);
        int y = player.posY;
        run(100);
        assertEquals(y, player.posY);
        assertTrue(player.crashing);
        run(1000);
        assertFalse(player.crashing);
        // After the crash the car has turned (turn below 0). With turn reset and the car back on
        // the row, it does not crash for 300 ms but does within 1300 ms.
        assertTrue(player.turn < 0);
        player.turn = 0;
        player.posY = OBSTACLE_ROW_Y;
        run(300);
        assertFalse(player.crashing);
        run(1000);
        assertTrue(player.crashing);
    }

    @Test
    public void computerCarsStartAfterTheDelayAndSteerOnMarksAndCrashOnObstacles() throws Exception {
        startRace();
        Vehicle computer = car(1);
        int y = computer.posY;
        run(3950);
        assertEquals(y, computer.posY);
        run(1000);
        assertTrue(computer.posY < y);
        // Row 42 holds a mark at y 42 * 16 + 8 = 680. The loop times the drift it starts in 50 ms
        // steps, capped at 2000 ms.
        computer.posY = 42 * 16 + 8;
        run(100);
        assertTrue(computer.drift > 0);
        int steered = 0;
        while (computer.drift != 0 && steered < 2000) {
            run(50);
            steered += 50;
        }
        assertTrue(steered >= 600 && steered <= 900);
        // x 40 lies in column 2 (40 / 16 = 2), which holds an obstacle in row 32.
        computer.posX = 40;
        computer.posY = OBSTACLE_ROW_Y;
        run(100);
        assertTrue(computer.crashing);
    }

    @Test
    public void thePlaceAndTheBarFollowTheCars() throws Exception {
        startRace();
        game.player.posY = 400;
        run(50);
        assertTrue(shows(1, "1", 77, 188) && shows(1, "3", 91, 188));
        // The bar marker's x is 40 plus posY / 9 in integer division: 40 + 400 / 9 = 40 + 44 = 84.
        assertEquals(0x33DD55, pixel(40 + 400 / 9, 6));
        // Five pixels behind car 1, with both computer cars still on the start row, the player is
        // third.
        game.player.posY = car(1).posY + 5;
        run(50);
        assertTrue(shows(1, "3", 77, 188));
        // With car 1 at 300 and the player at 500, only car 1 is ahead, so the player is second.
        car(1).posY = 300;
        game.player.posY = 500;
        run(50);
        assertTrue(shows(1, "2", 77, 188));
    }

    @Test
    public void reachingTheTopFirstCompletesTheLevelThenTheLastOffersPlayAgain() throws Exception {
        startRace();
        run(4000);
        game.player.posY = 1;
        run(50);
        assertEquals(1, game.currentScreen);
        assertEquals(12, state());
        press(SELECT);
        run(50);
        assertEquals(0, game.currentScreen);
        assertEquals(1, game.level);
        assertEquals(60 * 16, game.context.getLength());
        run(4000);
        game.player.posY = 1;
        run(50);
        assertEquals(13, state());
        assertTrue(shows(0, "Play again", 58, 100));
        press(SELECT);
        run(50);
        assertEquals(0, game.currentScreen);
        // Play again restarts level 1, which is 60 * 16 = 960 high, with the car at 960 - 10 =
        // 950.
        assertEquals(60 * 16 - 10, game.player.posY);
    }

    @Test
    public void aComputerCarFirstMakesThePlayersArrivalOnlyASound() throws Exception {
        startRace();
        run(4000);
        car(2).posY = 1;
        run(50);
        // A computer car arriving first only sets Vehicle.restartPending. The player arriving
        // afterwards keeps the race screen and clears the flag.
        assertTrue(Vehicle.restartPending);
        car(2).posY = 600;
        game.player.posY = 1;
        run(50);
        assertEquals(0, game.currentScreen);
        assertFalse(Vehicle.restartPending);
    }

    @Test
    public void animatedTilesChangeFrameAndFirstFrameTilesKeepTheirFirstFrame() throws Exception {
        start();
        toMainMenu();
        game.setLevel(1);
        press(SELECT);
        run(50);
        game.player.posY = 150;
        run(50);
        assertEquals(0, midlet.canvas.camera.y);
        int first = pixel(20, 8);
        // The tile at (20, 8) changes frame within 300 ms and is back 300 ms later, while the one
        // at (20, 24) keeps its first frame.
        run(300);
        assertNotEquals(first, pixel(20, 8));
        assertEquals(0xEEEEEE, pixel(20, 24));
        run(300);
        assertEquals(first, pixel(20, 8));
        assertEquals(0xEEEEEE, pixel(20, 24));
    }
}
