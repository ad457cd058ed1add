/*
 * Draws the game's frames on a fixed 176x208 full-screen display. paint sets a full-screen clip,
 * hands this object to the owner's game to render, then flushes the display. advanceFrame must run
 * before each frame's drawing: it advances the frame counter and camera, copies the camera
 * position into statics that the camera-relative calls subtract, and resets the logical clip that
 * every sprite is intersected with. Sprites are regions of images described by the static
 * spriteInfo and imageInfo tables. Images load on demand into a 100-slot cache, and the least
 * recently stamped one is dropped when free memory runs short.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas {

    /**
     * Logical clip set by setClip. setClipRegion intersects each drawn rectangle with it before
     * clamping to the screen.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    /**
     * Static, so GameScreen lays out directly against the screen size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Copied from camera in advanceFrame, then subtracted by drawSpriteCam and drawCameraLine.
     */
    private static int cameraX;
    private static int cameraY;
    public Graphics graphics;
    private RandomUtil owner;
    public Point camera;
    private Font[] fonts;
    /**
     * Per-sprite rows: entry 0 is the image index, entries 1 and 2 are offsets subtracted from the
     * draw position, and entries 3 and 4 are the clip width and height.
     */
    public static int spriteInfo[][];
    /**
     * Per-image rows: entry 0 is a createImage transform, where 0 means load from resources; entry
     * 1 is the base image of a derived one; entries 2 and 3 feed the memory estimate in loadImage.
     */
    public static int imageInfo[][];
    public Display canvas;
    /**
     * Shared scratch buffer for drawNumber, which limits it to 20 digits.
     */
    private static byte[] charBuffer = new byte[20];
    private static final Image[] imageCache = new Image[100];
    /**
     * Value of frameCounter at each image's last use; freeImageCache evicts the smallest.
     */
    private int[] imageLastUsed;
    private int frameCounter;

    public GameCanvas(RandomUtil engine) {
        fonts = new Font[3];
        imageLastUsed = new int[100];
        owner = engine;
        screenWidth = 176;
        screenHeight = 208;
        canvas = new Display();
        camera = new Point();
        canvas.setFullScreenMode(true);
        graphics = canvas.getGraphics();
    }

    public final void advanceFrame(int delta) {
        frameCounter += delta;
        camera.update(delta);
        cameraX = camera.x;
        cameraY = camera.y;
        // Reset the logical clip to the whole screen so each frame starts unclipped.
        setClip(0, 0, screenWidth, screenHeight);
    }

    public final void paint() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        owner.game.render(this);
        canvas.flush();
    }

    public final int getKeys() {
        return canvas.getKeyStates();
    }

    public final void drawChar(int fontId, byte c, int x, int y) {
        Font font = getFont(fontId);
        // The glyph index is looked up before the blank check, so codes 32 and 19 draw nothing,
        // but drawTextRun still advances past them by their width.
        int idx = font.glyphIndex[RandomUtil.charIndex(c)];
        if (c == 32 || c == 19) {
            return;
        }
        // The whole font image is drawn, shifted by the glyph's origin, and clipping to one glyph
        // cell at (x, y) leaves only that glyph visible.
        graphics.setClip(x, y, font.glyphWidth(idx), font.height);
        graphics.drawImage(font.image, x - font.originX[idx], y - font.originY[idx], Graphics.TOP | Graphics.LEFT);
    }

    public final void drawText(int fontId, byte[] str, int x, int y) {
        drawTextRun(fontId, str, 0, str.length, x, y);
    }

    private void drawTextRun(int fontId, byte[] str, int start, int count, int x, int y) {
        Font font = getFont(fontId);
        for (int i = 0; i < count; i++) {
            drawChar(fontId, str[i + start], x, y);
            x += font.charWidth(str[i + start]) + font.spacing;
        }

        // drawChar leaves the clip on the last glyph, so restore the full screen.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void drawNumber(int fontId, int n, int x, int y, int digits) {
        if (n < 0) {
            return;
        }
        // Digits are written right to left and zero-padded: n = 42 with digits = 4 gives "0042",
        // while n = 12345 with digits = 3 keeps only "345".
        for (int i = digits - 1; i >= 0; i--) {
            charBuffer[i] = (byte) ((n % 10) + 48);
            n /= 10;
        }
        drawTextRun(fontId, charBuffer, 0, digits, x, y);
    }

    public final void drawSprite(int id, int x, int y, int transform) {
        if (id >= spriteInfo.length || id < 0) {
            return;
        }
        Image sprite = loadImage(spriteInfo[id][0]);
        // Untransformed images with transform 0 use plain drawImage. Everything else goes through
        // Nokia DirectGraphics, mirrored.
        if (imageInfo[spriteInfo[id][0]][0] == 0 && transform == 0) {
            // The clip is the sprite cell at (x, y), and the sheet is shifted by the source
            // offsets so that only that cell shows.
            setClipRegion(x, y, spriteInfo[id][3], spriteInfo[id][4]);
            graphics.drawImage(sprite, x - spriteInfo[id][1], y - spriteInfo[id][2], Graphics.TOP | Graphics.LEFT);
        } else {
            setClipRegion(x, y, spriteInfo[id][3], spriteInfo[id][4]);
            // The source region mirrors across entry 2 of the image row, used here as the width.
            // With width 100, source x 10 and sprite width 20, the sheet is drawn at x - 70, which
            // puts the mirrored columns 70..90 at x.
            DirectUtils.getDirectGraphics(graphics)
                    .drawImage(sprite, (x - imageInfo[spriteInfo[id][0]][2] + spriteInfo[id][1]) + spriteInfo[id][3], y - spriteInfo[id][2], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        }
        // Return to the logical clip bounded by the screen for the next draw.
        setClipRegion(0, 0, screenWidth, screenHeight);
    }

    /**
     * Intersects (x, y, w, h) with the logical clip, then clamps the result to the screen. With
     * the clip at (0, 0, 176, 208), x = 170 and w = 20 give left 170 and width min(176 - 170, 20)
     * = 6, so six columns show.
     */
    private void setClipRegion(int x, int y, int w, int h) {
        int clipLeft = x;
        int clipWidth = w;
        int clipTop = y;
        int clipHeight = h;
        if (x > clipX) {
            int offset = x - clipX;
            clipLeft = clipX + offset;
            clipWidth = Math.min(this.clipWidth - offset, w);
        } else if (x < clipX) {
            int offset = clipX - x;
            clipLeft = x + offset;
            clipWidth = Math.min(w - offset, this.clipWidth);
        }
        if (y > clipY) {
            int offset = y - clipY;
            clipTop = clipY + offset;
            clipHeight = Math.min(this.clipHeight - offset, h);
        } else if (y < clipY) {
            int offset = clipY - y;
            clipTop = y + offset;
            clipHeight = Math.min(h - offset, this.clipHeight);
        }
        // A negative width means the rectangle starts past the clip's right edge. Flipping it
        // moves the left edge back, and the screen clamp below trims the rest: x = 200 gives width
        // -24, then left 176, and finally width 0.
        if (clipWidth < 0) {
            clipLeft += clipWidth;
            clipWidth = -clipWidth;
        }
        if (clipHeight < 0) {
            clipTop += clipHeight;
            clipHeight = -clipHeight;
        }
        // Clamp to the top-left screen corner, shrinking the size by the part cut off.
        if (clipLeft < 0) {
            clipWidth += clipLeft;
            clipLeft = 0;
        }
        if (clipTop < 0) {
            clipHeight += clipTop;
            clipTop = 0;
        }
        if (clipWidth < 0) {
            clipWidth = 0;
        }
        if (clipHeight < 0) {
            clipHeight = 0;
        }
        if (clipLeft + clipWidth > screenWidth) {
            clipWidth = screenWidth - clipLeft;
        }
        if (clipTop + clipHeight > screenHeight) {
            clipHeight = screenHeight - clipTop;
        }
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
        // clipRect bounds the clip by the screen once more.
        graphics.clipRect(0, 0, screenWidth, screenHeight);
    }

    public final void drawSpriteCam(int id, int x, int y, int transform) {
        // World coordinates become screen coordinates by subtracting the camera position stored in
        // advanceFrame.
        drawSprite(id, x - cameraX, y - cameraY, transform);
    }

    public final void drawCameraLine(int x1, int y1, int x2, int y2) {
        setClipRegion(0, 0, screenWidth, screenHeight);
        graphics.drawLine(x1 - cameraX, y1 - cameraY, x2 - cameraX, y2 - cameraY);
    }

    public final void setColor(int color) {
        graphics.setColor(color);
    }

    public final Font getFont(int fontId) {
        // Fonts are built lazily, one per id from 0 to 2, and then reused.
        if (fonts[fontId] == null) {
            fonts[fontId] = new Font(fontId);
        }
        return fonts[fontId];
    }

    public final void fillRect(int x, int y, int w, int h, int color) {
        setClipRegion(0, 0, screenWidth, screenHeight);
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    public final void clearScreen(int color) {
        fillRect(0, 0, screenWidth, screenHeight, color);
    }

    /**
     * Unlike fillRect, this does not reset the clip, so it draws under whatever clip the previous
     * call left.
     */
    public final void drawRect(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.drawRect(x, y, w, h);
    }

    private Image loadImage(int id) {
        // The need is estimated as twice the product of entries 2 and 3, plus 10000. If free
        // memory is still below that after a collection, the oldest image is evicted and the load
        // retried, until the image fits or the cache is empty.
        long freeMemoryEstimate = Runtime.getRuntime().freeMemory();
        int neededMemory = 2 * imageInfo[id][2] * imageInfo[id][3] + 10000;
        if (freeMemoryEstimate < neededMemory) {
            System.gc();
            freeMemoryEstimate = Runtime.getRuntime().freeMemory();
            if (freeMemoryEstimate < neededMemory && freeImageCache()) {
                return loadImage(id);
            }
        }
        // Stamp the use with the current frame, so eviction prefers images that have not been
        // drawn recently.
        imageLastUsed[id] = frameCounter;
        if (imageCache[id] == null) {
            if (imageInfo[id][0] == 0) {
                imageCache[id] = ResourceLoader.loadImage(2, id);
            } else {
                // A derived image is built from its base with the transform in entry 0; loading
                // the base also caches and stamps it.
                Image baseImage = loadImage(imageInfo[id][1]);
                imageCache[id] = Image.createImage(baseImage, 0, 0, baseImage.getWidth(), baseImage.getHeight(), imageInfo[id][0]);
            }
        }
        return imageCache[id];
    }

    /**
     * Drops the cached image with the oldest frame stamp, keeping the lowest index on a tie. Does
     * nothing when the cache is empty, and then returns false.
     */
    private boolean freeImageCache() {
        int oldestTime = Integer.MAX_VALUE;
        int oldestId = -1;
        boolean found = false;
        for (int i = 0; i < imageCache.length; i++) {
            if (imageCache[i] != null && imageLastUsed[i] < oldestTime) {
                oldestId = i;
                oldestTime = imageLastUsed[i];
                found = true;
            }
        }
        if (found) {
            imageCache[oldestId] = null;
            imageLastUsed[oldestId] = 0;
            System.gc();
        }
        return found;
    }

    /**
     * Ids at or beyond the table length give 0.
     */
    public static int getSpriteWidth(int id) {
        if (id >= spriteInfo.length) {
            return 0;
        } else {
            return spriteInfo[id][3];
        }
    }

    public static int getSpriteHeight(int id) {
        if (id >= spriteInfo.length) {
            return 0;
        } else {
            return spriteInfo[id][4];
        }
    }

    /**
     * Only stores the logical clip; it takes effect at the next setClipRegion call.
     */
    public final void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    public final void clearImageCache() {
        // Drops every cached image and restarts the frame count from 0.
        for (int i = 0; i < imageCache.length; i++) {
            imageCache[i] = null;
            imageLastUsed[i] = 0;
            frameCounter = 0;
        }
    }
}
