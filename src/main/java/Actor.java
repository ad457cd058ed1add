/**
 * What every actor of a level has. Its record is its line of the level file: posX posY width
 * height type kind spriteId layer, then its class's fields numbered from 0. readInt and readFlag
 * give the default for a field that the record stops short of. posX is the actor's centre and
 * posY its bottom edge, in map pixels.
 */
public abstract class Actor {

    public int posX;
    public int posY;
    public int width;
    public int height;
    public int type;
    public int kind;
    public int spriteId;
    public int layer;
    public GameContext context;
    public boolean active;

    public Actor(GameContext context) {
        this.context = context;
    }

    /**
     * Parses the whole record again on every call.
     */
    public static int readInt(byte[] data, int field, int def) {
        int[] values = ResourceLoader.parse(new String(data));
        // Field n of a class sits after the eight common values, so field 0 is value 8. A record
        // with fewer values gives def.
        return 8 + field < values.length ? values[8 + field] : def;
    }

    public static int readFlag(byte[] data, int field, int def) {
        // Any non-zero value reads as 1.
        return readInt(data, field, def) == 0 ? 0 : 1;
    }

    public void load(byte[] data) {
        int[] values = ResourceLoader.parse(new String(data));
        // A record must hold at least the eight common values, or this throws
        // ArrayIndexOutOfBoundsException.
        posX = values[0];
        posY = values[1];
        width = values[2];
        height = values[3];
        type = values[4];
        kind = values[5];
        spriteId = values[6];
        layer = values[7];
    }

    public int getLayer() {
        return layer;
    }

    public boolean canCombineWith(Actor other) {
        return false;
    }

    public abstract void update(int delta);

    public abstract void draw(GameCanvas canvas);
}
