/**
 * The camera. Each update places its target a quarter of the screen above the bottom edge and
 * horizontally centred, kept inside the map: x in 0..maxX, y in 0..maxY.
 */
public final class Point {

    public int x;
    public int y;
    public Actor target;
    public int maxX;
    public int maxY;

    public void update(int delta) {
        if (target == null) {
            return;
        }
        // With a screen 176 wide and posX 50, 50 - 88 = -38 is raised to 0. A map narrower than
        // the screen makes maxX negative, and x then stays 0.
        x = Math.max(0, Math.min(maxX, target.posX - GameCanvas.screenWidth / 2));
        y = Math.max(0, Math.min(maxY, target.posY - GameCanvas.screenHeight * 3 / 4));
    }
}
