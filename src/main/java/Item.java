/**
 * An item of the inventory, drawn as sprite kind; spriteId is the string that describes it. Its
 * record's field 0 is the actor type it combines with. save and restore keep it in three bytes:
 * pinned, then active and hidden when pinned.
 */
public class Item extends Actor {

    public boolean pinned;
    public boolean hidden;
    private int partner;

    public Item(GameContext context) {
        super(context);
    }

    public void load(byte[] data) {
        super.load(data);
        // -1 when the record has no field 0.
        partner = Actor.readInt(data, 0, -1);
    }

    public void update(int delta) {
        // A plain item does not change by itself.
    }

    public boolean canCombineWith(Actor other) {
        return other.type == partner;
    }

    public void draw(GameCanvas canvas) {
        // posX is the centre and posY the bottom. posX 100, width 20, posY 80, height 30 give
        // top-left (90, 50).
        canvas.drawSpriteCam(kind, posX - width / 2, posY - height, 0);
    }

    /**
     * Centred in the cell at (x, y) sized w by h.
     */
    public void draw(GameCanvas canvas, int x, int y, int w, int h) {
        // In a cell 40 wide, a sprite 24 wide is drawn at x + 8.
        canvas.drawSprite(kind, x + (w - GameCanvas.getSpriteWidth(kind)) / 2, y + (h - GameCanvas.getSpriteHeight(kind)) / 2, 0);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void save(byte[] data, int offset) {
        // An unpinned item writes only its first byte; the other two stay as they were in data.
        data[offset] = (byte) (pinned ? 1 : 0);
        if (pinned) {
            data[offset + 1] = (byte) (active ? 1 : 0);
            data[offset + 2] = (byte) (hidden ? 1 : 0);
        }
    }

    public void restore(byte[] data, int offset) {
        // An unpinned entry leaves the item as load made it.
        if (data[offset] == 1) {
            active = data[offset + 1] == 1;
            hidden = data[offset + 2] == 1;
            if (active) {
                // addItem ignores an item already listed, so restoring twice does not list it
                // twice.
                context.engine.addItem(this);
            }
        }
    }
}
