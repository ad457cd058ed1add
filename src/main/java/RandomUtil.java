import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet and the program's static helpers. It creates the canvas and the engine, shows the
 * canvas and runs the frame loop; as the engine's settings and sounds it holds the sound and
 * music switches (saved in the record store "settings") and plays the sounds and the music.
 */
public final class RandomUtil extends MIDlet implements Runnable {

    private static final Random random = new Random();

    public GameEngine game;
    public GameCanvas canvas;
    public ResourceLoader resources;
    public boolean soundOn;
    public boolean musicOn = true;
    private Player music;
    private Player sound;
    private boolean running;
    private boolean destroyed;

    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    public static int nextInt(int lo, int hi) {
        // lo is inclusive and hi exclusive; hi must be greater than lo.
        return lo + random.nextInt(hi - lo);
    }

    public static int charIndex(byte c) {
        // The mask turns bytes 128..255 into non-negative indexes into Font.glyphIndex.
        return c & 0xFF;
    }

    protected void startApp() {
        // startApp runs again after pauseApp. The game is built, and the settings read, only the
        // first time.
        if (game == null) {
            byte[] saved = readRecord("settings");
            if (saved != null) {
                // Settings record: byte 0 is sound on, byte 1 is music on.
                soundOn = saved[0] == 1;
                musicOn = saved[1] == 1;
            }
            resources = new ResourceLoader();
            canvas = new GameCanvas(this);
            game = new GameEngine(this);
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas.canvas);
        }
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
        running = false;
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        destroyed = true;
    }

    /**
     * Frames of about 50 ms: the cars' integer steps need at least 32 ms to move.
     */
    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // delta is the real time since the previous frame, so a slow frame gives a larger
            // step.
            frame((int) (now - last));
            last = now;
            try {
                // Sleeps for the rest of the 50 ms, and at least 1 ms even after an overrunning
                // frame.
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One frame: the keys pressed since the last go in turn to the screen showing, then the
     * engine updates and the canvas draws, unless a key ended the MIDlet.
     */
    synchronized void frame(int delta) {
        // destroyed is checked before each key, so no key is handled after one that ended the
        // MIDlet.
        for (int key; (key = canvas.getKeys()) >= 0 && !destroyed; ) {
            game.onKey(key);
        }
        if (destroyed) {
            return;
        }
        game.update(delta);
        canvas.advanceFrame(delta);
        canvas.paint();
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
    }

    public void save() {
        writeRecord("settings", new byte[] {(byte) (soundOn ? 1 : 0), (byte) (musicOn ? 1 : 0)});
    }

    public void playMusic(String name) {
        if (musicOn) {
            music = start(music, name, "audio/midi");
        }
    }

    public void play(int id) {
        if (soundOn) {
            // Sound id 3 plays the resource /3.wav.
            sound = start(sound, id + ".wav", "audio/x-wav");
        }
    }

    /**
     * Closes the player that played last and starts the resource; a phone that cannot play it
     * stays silent.
     */
    private Player start(Player last, String name, String type) {
        if (last != null) {
            // Only one music player and one sound player are open at a time.
            last.close();
        }
        try {
            InputStream in = getClass().getResourceAsStream("/" + name);
            Player player = Manager.createPlayer(in, type);
            player.start();
            return player;
        } catch (Exception e) {
            // The null becomes the next call's last, so that call closes nothing.
            return null;
        }
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Each store holds one record, with id 1.
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            // No such record store: nothing was saved.
            return null;
        }
    }

    static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first write adds record 1; later writes overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A full record store keeps what it held.
        }
    }
}
