/**
 * What the actors of a level share: the engine, the canvas they are drawn on, the race's cars,
 * the map's tile size, the string table and the race's length (the map's height in pixels).
 */
public final class GameContext {

    public GameEngine engine;
    public GameCanvas world;
    public Actor[] actors;
    public int tileSize;
    public ResourceLoader sequences;
    /**
     * Set by loadLevel to rows times tileSize: for example, 200 rows of 16 px give 3200.
     */
    public int length;

    public int getLength() {
        return length;
    }
}
