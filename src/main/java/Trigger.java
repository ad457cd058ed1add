/**
 * A level's trigger: firing it opens a GameScreen state (state 8 hands over to the level's own).
 */
public final class Trigger {

    private GameEngine engine;
    private int state;

    public Trigger(GameEngine engine, int state) {
        this.engine = engine;
        this.state = state;
    }

    /**
     * Both actors are ignored, so every firing opens the same state.
     */
    public void fire(Actor actor, Actor other) {
        engine.dialog.openState(state);
    }
}
