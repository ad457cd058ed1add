/*
 * Holds the screen showing and sends each frame's keys, update and drawing to it: the race steps
 * the map, the cars and the active items, the menus go to the dialog and the pages to the page
 * player. The constructor fills the static tables of the other classes from tables.txt, then
 * builds the context, the page player and the dialog, and opens menu state 0. Screen 3 loads a
 * level across two frames and then shows nextScreen, so callers set level or call reload, and
 * nextScreen, before setScreen(3). save and reload share the layout of the "game" record.
 */
import java.util.Vector;

/**
 * Runs the screens: 0 the race, 1 the menus (GameScreen), 2 the pages (SequencePlayer) and 3
 * loading the level numbered level, which then shows the screen held in nextScreen.
 * currentScreen is the screen showing.
 */
public final class GameEngine {

    /**
     * Shared by the level's actors; loadLevel replaces its actors, length and camera limits on
     * each load.
     */
    public GameContext context;
    public RandomUtil settings;
    public RandomUtil sounds;
    public SequencePlayer pages;
    public GameScreen dialog;
    public Vehicle player;
    public Entity entities;
    public TileMap map;
    public int nextScreen;
    public int level;
    public int currentScreen;
    /**
     * Items taking part in the race, separate from the player's slots; emptied at each load and
     * filled through addItem.
     */
    private Vector items = new Vector();
    private Vector triggers = new Vector();
    /**
     * Set by reload and used once by the next loadLevel, which then clears it.
     */
    private byte[] savedGame;
    /**
     * False on entering any screen, so screen 3 spends its first frame drawing the loading text.
     */
    private boolean loading;

    public GameEngine(RandomUtil midlet) {
        settings = midlet;
        sounds = midlet;
        // The tables are static fields, so they are filled here once, before the page player and
        // dialog that follow are created.
        String[] tables = ResourceLoader.lines("/tables.txt");
        GameCanvas.spriteInfo = ResourceLoader.readTable(tables, "spriteInfo");
        GameCanvas.imageInfo = ResourceLoader.readTable(tables, "imageInfo");
        GameScreen.stateTitles = ResourceLoader.readTable(tables, "stateTitles");
        GameScreen.stateModes = ResourceLoader.readTable(tables, "stateModes");
        GameScreen.stateItems = ResourceLoader.readTable(tables, "stateItems");
        GameScreen.stateActions = ResourceLoader.readTable(tables, "stateActions");
        GameScreen.stateLayouts = ResourceLoader.readTable(tables, "stateLayouts");
        GameScreen.stateBackgrounds = ResourceLoader.readTable(tables, "stateBackgrounds");
        SequencePlayer.sequences = ResourceLoader.readTable(tables, "sequences");
        Hud.animations = ResourceLoader.readTable(tables, "animations");
        context = new GameContext();
        context.engine = this;
        context.world = midlet.canvas;
        context.sequences = midlet.resources;
        // Turns tile counts into pixels here and in Entity.update; a map 20 tiles wide is 320
        // pixels.
        context.tileSize = 16;
        pages = new SequencePlayer(this);
        dialog = new GameScreen(this);
        dialog.openState(0);
    }

    public void setScreen(int n) {
        currentScreen = n;
        loading = false;
    }

    public void setLevel(int n) {
        level = n;
    }

    public void onKey(int key) {
        if (currentScreen == 0) {
            // The left soft key pauses the race; the others drive.
            if (key == 11) {
                dialog.openState(3);
            } else {
                player.onKey(key);
            }
        } else if (currentScreen == 1) {
            dialog.onKeyPressed(key);
        } else if (currentScreen == 2) {
            pages.onKey(key);
        }
    }

    public void update(int delta) {
        switch (currentScreen) {
            case 0:
                map.advance(delta);
                for (int i = 0; i < context.actors.length; i++) {
                    context.actors[i].update(delta);
                }
                // Inactive items stay in the list but neither update nor draw.
                for (int i = 0; i < items.size(); i++) {
                    Item item = (Item) items.elementAt(i);
                    if (item.active) {
                        item.update(delta);
                    }
                }
                break;
            case 1:
                dialog.tick(delta);
                break;
            case 2:
                pages.update(delta);
                break;
            case 3:
                // The first frame shows the loading screen, the next one loads.
                if (loading) {
                    loadLevel();
                    setScreen(nextScreen);
                } else {
                    loading = true;
                }
                break;
        }
    }

    public void render(GameCanvas canvas) {
        switch (currentScreen) {
            case 0:
                map.paint(canvas);
                // The cars and the shown items, drawn from the lowest layer up.
                Actor[] shown = new Actor[context.actors.length + items.size()];
                int count = 0;
                for (int i = 0; i < context.actors.length; i++) {
                    shown[count++] = context.actors[i];
                }
                for (int i = 0; i < items.size(); i++) {
                    Item item = (Item) items.elementAt(i);
                    if (item.active && !item.hidden) {
                        shown[count++] = item;
                    }
                }
                // An insertion sort, which keeps actors of equal layer in their order: layers 2,
                // 1, 1 become 1, 1, 2, with the two 1s as they were, cars before items.
                for (int i = 1; i < count; i++) {
                    for (int j = i; j > 0 && shown[j - 1].getLayer() > shown[j].getLayer(); j--) {
                        Actor swap = shown[j];
                        shown[j] = shown[j - 1];
                        shown[j - 1] = swap;
                    }
                }
                for (int i = 0; i < count; i++) {
                    shown[i].draw(canvas);
                }
                // Drawn after every actor, so the standings sit on top.
                player.drawRaceStandings(canvas);
                break;
            case 1:
                dialog.render(canvas);
                break;
            case 2:
                pages.render(canvas);
                break;
            case 3:
                canvas.clearScreen(0);
                byte[] text = settings.resources.readBytes(30);
                // Centred: with a screen 176 wide and text 80 wide, x is 48.
                canvas.drawText(1, text, (GameCanvas.screenWidth - canvas.getFont(1).textWidth(text)) / 2, GameCanvas.screenHeight / 2);
                break;
        }
    }

    /**
     * Builds the level numbered level from /level<n>.txt: the map and its rows of tiles, the
     * animated tile entries, the cars (the Vehicle is the player), the items that fill the
     * player's slots, and the triggers. A saved game read by reload is then applied to the items.
     */
    private void loadLevel() {
        String[] lines = ResourceLoader.lines("/level" + level + ".txt");
        Vector cars = new Vector();
        Vector tiles = new Vector();
        items.removeAllElements();
        triggers.removeAllElements();
        int row = 0;
        int slot = 0;
        for (int i = 0; i < lines.length; i++) {
            // The first word names the entry; the rest of the line is its numbers.
            String word = lines[i].substring(0, lines[i].indexOf(' '));
            String rest = lines[i].substring(word.length() + 1);
            int[] values = ResourceLoader.parse(rest);
            if (word.equals("map")) {
                map = new TileMap(context, values[0], values[1], values[2]);
                map.backgroundColor = values[3];
                // The race length is the map's height in pixels: 200 rows make 3200.
                context.length = values[1] * context.tileSize;
                // The camera stops one screen short of the map's far edges, so it never shows past
                // them.
                context.world.camera.maxX = values[0] * context.tileSize - GameCanvas.screenWidth;
                context.world.camera.maxY = context.length - GameCanvas.screenHeight;
            } else if (word.equals("row")) {
                for (int col = 0; col < values.length; col++) {
                    map.setTile(col, row, (byte) values[col]);
                }
                row++;
            } else if (word.equals("tile")) {
                tiles.addElement(values);
            } else if (word.equals("trigger")) {
                triggers.addElement(new Trigger(this, values[0]));
            } else if (word.equals("Vehicle") || word.equals("Autopilot")) {
                Vehicle car = word.equals("Vehicle") ? new Vehicle(context) : new Autopilot(context);
                car.load(rest.getBytes());
                cars.addElement(car);
                if (word.equals("Vehicle")) {
                    player = car;
                }
            } else {
                // Any other word is an item; it goes into the next of the player's six slots, so
                // the Vehicle line must come before the items, and there can be no more than six.
                Item item = word.equals("CountdownBonus") ? new CountdownBonus(context) : new Item(context);
                item.load(rest.getBytes());
                player.items[slot++] = item;
            }
        }
        // A tile entry is: delay (in tens of ms), state, then its frames.
        map.tileDelays = new int[tiles.size()];
        map.tileState = new int[tiles.size()];
        map.tileFrames = new int[tiles.size()][];
        for (int i = 0; i < tiles.size(); i++) {
            int[] values = (int[]) tiles.elementAt(i);
            map.tileDelays[i] = values[0];
            map.tileState[i] = values[1];
            map.tileFrames[i] = new int[values.length - 2];
            System.arraycopy(values, 2, map.tileFrames[i], 0, values.length - 2);
        }
        // Cars keep their file order, which is the order they update and, within a layer, draw.
        context.actors = new Actor[cars.size()];
        cars.copyInto(context.actors);
        entities = player;
        Vehicle.restartPending = false;
        context.world.camera.target = player;
        // Places the camera on the player at once, before the first race frame.
        context.world.camera.update(0);
        map.init();
        // Restoring needs the items to exist, so it comes last; slot i starts at byte 1 + i * 8,
        // slot 2 at byte 17.
        if (savedGame != null) {
            for (int i = 0; i < 6; i++) {
                if (player.getItem(i) != null) {
                    player.getItem(i).restore(savedGame, 1 + i * 8);
                }
            }
            savedGame = null;
        }
    }

    public void quit() {
        settings.quit();
    }

    /**
     * Record store "game": the level, then eight bytes for each of the six item slots.
     */
    public void save() {
        // One byte for the level plus six slots of eight bytes, 49 bytes in all.
        byte[] data = new byte[1 + 6 * 8];
        data[0] = (byte) level;
        for (int i = 0; i < 6; i++) {
            // An empty slot leaves its bytes zero, which restore reads as not pinned.
            if (entities.getItem(i) != null) {
                entities.getItem(i).save(data, 1 + i * 8);
            }
        }
        RandomUtil.writeRecord("game", data);
    }

    /**
     * Loads the saved level again and restores its items; with no saved game, the level showing
     * starts again.
     */
    public void reload() {
        savedGame = RandomUtil.readRecord("game");
        if (savedGame != null) {
            // The level is read back as a signed byte.
            level = savedGame[0];
        }
        // Whether or not a save existed, the load ends in the race.
        nextScreen = 0;
        setScreen(3);
    }

    public void addItem(Item item) {
        // Item does not override equals, so this checks identity and keeps an item from updating
        // and drawing twice.
        if (!items.contains(item)) {
            items.addElement(item);
        }
    }

    /**
     * n is the trigger's position among the level file's trigger lines.
     */
    public Trigger getTrigger(int n) {
        return (Trigger) triggers.elementAt(n);
    }
}
