/**
 * Plays one animation of the animations table, whose row n holds animation n's frames as
 * (sprite, x offset, y offset, duration in ms). Durations are scaled by speed / 1000. A looping
 * animation starts over; one played once stays on its last frame and tells its owner through
 * onAnimDone.
 */
public final class Hud {

    public static int[][] animations;

    private Entity owner;
    private int animation = -1;
    private boolean loop;
    private int frame;
    private int time;
    private int speed = 1000;
    private boolean done;

    public Hud(Entity owner) {
        this.owner = owner;
    }

    /**
     * Shows animation n from its first frame, unless it is already showing.
     */
    public void play(int n, boolean loop) {
        // The same animation in the same mode keeps running. Changing only the loop flag restarts
        // it.
        if (n == animation && loop == this.loop) {
            return;
        }
        animation = n;
        this.loop = loop;
        frame = 0;
        time = 0;
        done = false;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void update(int delta) {
        if (animation < 0 || done) {
            return;
        }
        int[] frames = animations[animation];
        time += delta;
        // A long delta can pass several frames in one update. A 100 ms frame at speed 1500 lasts
        // 150 ms. A looping animation needs some frame that scales to at least 1 ms, or this loop
        // never ends.
        while (!done && time >= frames[frame * 4 + 3] * speed / 1000) {
            time -= frames[frame * 4 + 3] * speed / 1000;
            frame++;
            if (frame * 4 >= frames.length) {
                if (loop) {
                    frame = 0;
                } else {
                    // Steps back to the last frame and stays there. onAnimDone is called once,
                    // because done stops further updates.
                    frame--;
                    done = true;
                    if (owner != null) {
                        owner.onAnimDone(animation);
                    }
                }
            }
        }
    }

    public void draw(GameCanvas canvas, int x, int y) {
        if (animation < 0) {
            return;
        }
        int[] frames = animations[animation];
        // Frame f's values are at 4f..4f+3: sprite, x offset, y offset, duration.
        canvas.drawSprite(frames[frame * 4], x + frames[frame * 4 + 1], y + frames[frame * 4 + 2], 0);
    }
}
