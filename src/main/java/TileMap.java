import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

	// vars
	public int mode; // tile map mode...
	private GameContext owner; // owner context
	public int[] tileState; // state of each dynamic tile (0 = animated, 1 = first frame only, 2 = all frames layered)
	private int tileSet = 0; // resource id for loading tile set images from the bundle
	private int tileWidth; // width of the tiles in map
	private int tileHeight; // height of the tiles in map
	private byte[] tiles; // map data (each element is index of a tile in the set)
	public int[][] tileFrames; // frame indexes for each tile
	private int[] frameTimers; // current duration for the flickering tiles
	public int[] tileDelays; // flicker duration for animating tiles
	private int[] frameIndex; // current frame of the flickering tiles
	public int backgroundColor;
	private int mapCols; // num of tiles horizontally (x)
	private int mapRows; // num of tiles vertically (y)
	private int mapPixelWidth; // width of the whole map in pixels
	private int mapPixelHeight; // height of the whole map in pixels
	private int leftPad = 1;
	private int topPad = 1;
	/**
	 * With MAX_VALUE, the first scrollTo sees the focus left of and above the origin. The huge
	 * shift then forces a full draw.
	 */
	private int originX = Integer.MAX_VALUE; // x origin of the scroll buffer
	private int originY = Integer.MAX_VALUE; // y origin of the scroll buffer
	private int tilesPerRow; // num of distinct tiles per row
	private int extraCols = 1; // extra buffered columns beyond the screen
	private int extraRows = 1; // extra buffered rows beyond the screen
	private Image scrollBuffer; // clipped screen-sized image
	private Image prevBuffer; // copy of the previous scroll buffer
	public int bufferWidth; // scroll buffer width
	public int bufferHeight; // scroll buffer height
	public boolean frameChanged;
	private boolean initialized;
	// one image per tile in the set
	private Image[] tileImages;
	private Graphics scrollGraphics;
	private Graphics prevGraphics;

	// constructor
	public TileMap(GameContext Owner, int NumCols, int NumRows, int TileSet) {
		tileSet = TileSet;
		tiles = new byte[(NumCols * NumRows)];
		mapCols = NumCols;
		mapRows = NumRows;
		owner = Owner;
		tileDelays = new int[0];
		initialized = false;
	}

	public final void init() {
		if (initialized) {
			return;
		}
		if (mode == 0) {

			// init tile size, map size
			tileWidth = owner.tileSize;
			tileHeight = owner.tileSize;
			mapPixelWidth = mapCols * tileWidth;
			mapPixelHeight = mapRows * tileHeight;

			try {
				// init image buffer
				Image img = ResourceLoader.loadImage(1, tileSet);
				tilesPerRow = img.getWidth() / tileWidth;
				// One screen of tiles plus the extra and one spare. For example, a 176 wide screen
				// with 16 pixel tiles gives (11 + 1 + 1) * 16 = 208.
				bufferWidth = (GameCanvas.screenWidth / tileWidth + extraCols + 1) * tileWidth;
				bufferHeight = (GameCanvas.screenHeight / tileHeight + extraRows + 1) * tileHeight;

				// initialize master flickering frames index and timers
				frameTimers = new int[tileDelays.length];
				frameIndex = new int[tileDelays.length];

				// Evaluated left to right. For example, a 128x64 set of 16 pixel tiles gives 8 *
				// 64 / 16 = 32 tiles.
				int tileCount = img.getWidth() / tileWidth * img.getHeight() / tileHeight; // total num of tiles
				tileImages = new Image[tileCount]; // total num of tiles

				// for each tile do...
				for (int i = 0; i < tileCount; i++) {
					// build a new image for this tile by drawing from the tile set
					Image ti = Image.createImage(tileWidth, tileHeight);
					Graphics tg = ti.getGraphics();
					// Tile i sits at column i % tilesPerRow and row i / tilesPerRow. The sheet is
					// drawn at a negative offset so only that cell lands in the tile image, over a
					// backgroundColor fill.
					final int xx = -(i % tilesPerRow) * tileWidth;
					final int yy = -(i / tilesPerRow) * tileHeight;
					tg.setColor(backgroundColor);
					tg.fillRect(0, 0, tileWidth, tileHeight);
					tg.drawImage(img, xx, yy, Graphics.TOP | Graphics.LEFT);

					// add image to the pool
					tileImages[i] = ti;
				}

				// draw the tile map onto an off screen buffer
				scrollTo(true, false);
			} catch (Exception e) {
			}
		}
		initialized = true;
	}

	public final void advance(int delta) {
		if (mode != 0) {
			return;
		}
		// Set when any animated tile changes frame, so paint knows to redraw the animated tiles.
		frameChanged = false;
		for (int i = 0; i < tileDelays.length; i++) {
			// tileState, tileFrames, frameTimers and frameIndex are indexed like tileDelays and
			// must be at least as long.
			if (tileState[i] == 0) { // if it is flickering...
				// change frame every specified delay
				frameTimers[i] -= delta;
				if (frameTimers[i] < 0) {
					frameIndex[i]++;
					frameChanged = true;
					if (frameIndex[i] >= tileFrames[i].length) {
						frameIndex[i] = 0;
					}
					// Delays are stored in tens. A delay of 5 waits 50 delta units. Timers start
					// at 0, so the first positive delta steps the frame at once.
					frameTimers[i] = tileDelays[i] * 10;
				}
			}
		}
	}

	public final void paint(GameCanvas v) {
		// only mode 0 maps are drawn
		if (mode == 0) {
			// get current camera position
			Point cameraPos = v.camera;
			final int cx = cameraPos.x;
			final int cy = cameraPos.y;

			// scroll the tile map if necessary
			if ((mapPixelWidth > GameCanvas.screenWidth && (cx > (originX + extraCols * tileWidth) || cx < originX))
					||
					(mapPixelHeight > GameCanvas.screenHeight && (cy > (originY + extraRows * tileHeight) || cy < originY))) {
				scrollTo(false, false);
			}
			if (frameChanged) {
				scrollTo(false, true);
			}

			// draw the map off screen buffer
			final Graphics g = v.graphics;
			g.drawImage(scrollBuffer, -cx + originX, -cy + originY, Graphics.TOP | Graphics.LEFT);
		}
	}

	// pre-draw the map onto an offscreen buffer (only the parts that changed)
	public final void scrollTo(boolean forceFullDraw, boolean drawFlickerTiles) {

		// get focus coordinates
		final Point playerPos = owner.engine.context.world.camera;
		final int px = playerPos.x;
		final int py = playerPos.y;

		// calculate new scroll buffer origin
		int newOriginX = -1;
		// With leftPad and topPad at 1, both branches give 0, so the origin snaps to the focus
		// tile.
		if (px < originX)
			newOriginX = leftPad - 1;
		else
			newOriginX = 0;

		int newOriginY = -1;
		if (py < originY)
			newOriginY = topPad - 1;
		else
			newOriginY = 0;

		// find new origin as an offset from which to draw portions of the screen into the scroll buffer
		// later on
		final int oldOriginX = originX;
		final int oldOriginY = originY;
		int startIndexX = px / tileWidth - newOriginX;
		int startIndexY = py / tileHeight - newOriginY;

		// find number of tiles to scroll
		int numColsToScroll = ((GameCanvas.screenWidth / tileWidth) + 1 + extraCols);
		int numRowsToScroll = ((GameCanvas.screenHeight / tileHeight) + 1 + extraRows);

		originX = startIndexX * tileWidth;
		originY = startIndexY * tileHeight;
		// An animated-tile pass keeps the old origin and only repaints in place.
		if (drawFlickerTiles == true) {
			// keep the current origin when only redrawing animated tiles
			originX = oldOriginX;
			originY = oldOriginY;
			startIndexX = originX / tileWidth;
			startIndexY = originY / tileHeight;
		}

		// ensure we're not drawing over an edge
		if (numColsToScroll + startIndexX >= mapCols) {
			numColsToScroll = (mapCols - startIndexX);
		}
		if (numRowsToScroll + startIndexY >= mapRows) {
			numRowsToScroll = (mapRows - startIndexY);
		}

		// Lazily create scroll buffers.
		if (scrollBuffer == null) {
			scrollBuffer = Image.createImage(bufferWidth, bufferHeight);
			prevBuffer = Image.createImage(bufferWidth, bufferHeight);
		}
		if (scrollGraphics == null) {
			scrollGraphics = scrollBuffer.getGraphics();
		}
		scrollGraphics.setColor(backgroundColor);

		// clear some tiles if we scrolled to far
		int colsToClear = Math.abs(oldOriginX - originX) / tileWidth;

		int rowsToClear = Math.abs(oldOriginY - originY) / tileHeight;

		// A shift larger than the buffered extra leaves nothing reusable, so everything is
		// redrawn.
		if (colsToClear > extraCols || rowsToClear > extraRows) {
			forceFullDraw = true;
		}

		// clear scroll buffer and re-draw the necessary area
		if (drawFlickerTiles == false) {
			if (forceFullDraw == false) {
				if (prevGraphics == null) {
					prevGraphics = prevBuffer.getGraphics();
				}
				prevGraphics.drawImage(scrollBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			scrollGraphics.fillRect(0, 0, scrollBuffer.getWidth(), scrollBuffer.getHeight());

			// redraw the still cached part onto the new scroll buffer
			if (forceFullDraw == false)
				scrollGraphics.drawImage(prevBuffer, -originX + oldOriginX, -originY + oldOriginY,
						Graphics.TOP | Graphics.LEFT);
		}

		if (drawFlickerTiles == true) {
			// skip the redraw if no animated tile is in view
			boolean redraw = false;
			// Animated tiles are stored as negative bytes. If none is in view, nothing is redrawn.
			for (int y = rowsToClear; y < numRowsToScroll; y++) {
				for (int x = colsToClear; x < numColsToScroll; x++) {
					byte tileId = tiles[(y + startIndexY) * mapCols + (x + startIndexX)];
					if (tileId < 0) {
						redraw = true;
						break;
					}
				}
				if (redraw == true)
					break;
			}
			if (redraw == false)
				return;
		}

		// When scrolling right, only the trailing colsToClear columns are drawn. When scrolling
		// left, only the leading ones are drawn. A full pass or animated-tile pass draws every
		// column.
		if (oldOriginX != originX || forceFullDraw == true || drawFlickerTiles == true) {

			// track old value to prevent overdraw
			final int numColsToScroll_ = numColsToScroll;

			int xScrollIndex = 0;
			if (forceFullDraw == false && drawFlickerTiles == false) {
				if (oldOriginX < originX) {
					xScrollIndex = numColsToScroll - colsToClear;
				}

				if (oldOriginX > originX) {
					numColsToScroll = colsToClear;
				}

			} else {
				colsToClear = 0;
				rowsToClear = 0;
			}
			// populate viewable and buffered tiles
			for (int y = 0; y < numRowsToScroll; y++) {
				for (int x = xScrollIndex; x < numColsToScroll; x++) {
					// draw correct tile based on state of scene
					byte tileId = tiles[(y + startIndexY) * mapCols + (x + startIndexX)];

					// The animated-tile pass draws only negative tiles, over the existing buffer
					// without clearing it.
					if (drawFlickerTiles == true && tileId >= 0) {
						continue;
					}
					drawTile(scrollGraphics, tileId, x * tileWidth, y * tileHeight);
				}
			}
			numColsToScroll = numColsToScroll_;
		}
		// Vertical strip. Moving down widens the strip by one column, clamped again to the map
		// edge.
		if (oldOriginY != originY && forceFullDraw == false && drawFlickerTiles == false) {
			int yScrollIndex = 0;
			if (oldOriginY < originY) {
				yScrollIndex = numRowsToScroll - rowsToClear;

				if (forceFullDraw == false) {
					numColsToScroll++;
					if (numColsToScroll + startIndexX >= mapCols) {
						numColsToScroll = (mapCols - startIndexX);
					}
				}
			}
			if (oldOriginY > originY) {
				numRowsToScroll = rowsToClear;
				yScrollIndex = 0;

			}

			// populate viewable and buffered tiles
			for (int y = yScrollIndex; y < numRowsToScroll; y++)
				for (int x = 0; x < numColsToScroll; x++) {
					// draw correct tile based on state of scene
					final byte tileId = tiles[(y + startIndexY) * mapCols + (x + startIndexX)];
					drawTile(scrollGraphics, tileId, x * tileWidth, y * tileHeight);
				}
		}
	}

	/**
	 * Stored tile values: 0 is empty, a positive n draws tile image n - 1, and a negative n uses
	 * animated entry -n - 1. For example, -1 uses entry 0 and -3 uses entry 2.
	 */
	private final void drawTile(Graphics g, int index, int x, int y) {
		// if 0, no tile to draw (skip it)
		if (index == 0)
			return;

		index--;

		// if less than 0, tile is dynamic (ie. flashing))
		if (index < 0) {
			index = -index - 2;

			if (tileState[index] == 0) {
				drawFrame(g, tileFrames[index][frameIndex[index]], x, y);
			} else if (tileState[index] == 2) {
				for (int i = 0; i < tileFrames[index].length; i++) {
					drawFrame(g, tileFrames[index][i], x, y);
				}
			} else if (tileState[index] == 1) {
				drawFrame(g, tileFrames[index][0], x, y);
			}
		}

		// draw a full tile figured out by tileNum tile set index
		else {
			drawFrame(g, index, x, y);
		}
	}

	private final void drawFrame(Graphics g, int frameNum, int x, int y) {
		Image img = tileImages[frameNum];
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// get a tile index for the offscreen tile by column, row not x, y
	public final int getTile(int col, int row) {
		// Out of range cells read as -1.
		if (col < 0 || row < 0 || col >= mapCols || row >= mapRows)
			return -1;
		return tiles[row * mapCols + col];
	}

	// set a tile index for the tile on the specified colum, row not x, y
	public final void setTile(int col, int row, byte val) {
		// Out of range writes are ignored. The scroll buffer is not redrawn here, so the change
		// shows when that cell is next drawn.
		if (col < 0 || row < 0 || col >= mapCols || row >= mapRows)
			return;
		tiles[row * mapCols + col] = val;
	}

}
