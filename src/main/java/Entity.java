/**
 * An actor that drives. Each update moves it by turn (negative is up the map) and drift
 * (sideways) for the frame time, reads the map tile under it into action, advances its
 * animation and lets the subclass pick the next one. It carries the six slots of the inventory.
 */
public abstract class Entity extends Actor {

    public boolean collidable = true;
    public int steer;
    public int direction;
    public int turn;
    public int drift;
    public int state;
    public int action;
    public boolean crashing;
    public boolean engaged;
    public Hud hud;
    /**
     * GameEngine's save, reload and loadLevel count on exactly six slots.
     */
    public Item[] items = new Item[6];

    public Entity(GameContext context) {
        super(context);
        hud = new Hud(this);
    }

    public void update(int delta) {
        // turn and drift are pixels per 512 ms. At turn -64 and a 50 ms frame, posY moves by -3200
        // / 512 = -6, since integer division truncates.
        posY += turn * delta / 512;
        posX += drift * delta / 512;
        // The tile is the one under the actor's centre x and bottom edge y.
        action = context.engine.map.getTile(posX / context.tileSize, posY / context.tileSize);
        hud.update(delta);
        updateAnimation();
    }

    public void draw(GameCanvas canvas) {
        hud.draw(canvas, posX - canvas.camera.x, posY - canvas.camera.y);
    }

    public void changeState(int newState) {
        direction = newState;
    }

    public void reset() {
        engaged = false;
    }

    public Hud getSprite() {
        return hud;
    }

    public Entity getPlayer() {
        return context.engine.player;
    }

    public Item getItem(int slot) {
        return items[slot];
    }

    public abstract void updateAnimation();

    public abstract void onAnimDone(int animation);
}
