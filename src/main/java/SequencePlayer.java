// Plays the tracks of a level one after another, locking input briefly between them.
public final class SequencePlayer {

	public static int[][] levels;

	private GameEngine host;
	private int returnCode;

	private int lockTimer;

	private int[] track;
	private int trackIndex;

	private Sequencer sequencer;
	private Hud hud;

	public SequencePlayer(GameEngine host) {
		this.host = host;
		sequencer = new Sequencer();
		hud = new Hud(null);
	}

	public final void render(GameCanvas canvas) {
		if (lockTimer > 0) {
			return;
		}

		hud.draw(canvas, GameCanvas.screenWidth / 2, GameCanvas.screenHeight);

		if (sequencer.isLeftEnabled()) {
			canvas.drawSprite(98, 81, 188, 0);
		}

		if (sequencer.isRightEnabled()) {
			canvas.drawSprite(97, 81, 7, 0);
		}

		sequencer.draw(canvas);
	}

	public final void update(int delta) {
		if (lockTimer > 0) {
			lockTimer -= delta;
			return;
		}
		hud.play(24, true);
		hud.update(delta);
	}

	public final void onKey(int key) {
		if (lockTimer > 0) {
			return;
		}

		if (key == 1) {
			sequencer.moveLeft();
		} else if (key == 7) {
			sequencer.moveRight();
		} else if (key == 4 || key == 11) {
			// Keys 4 and 11 move to the next track. After the last one, finish() returns to the
			// screen saved in returnCode.
			trackIndex++;
			if (trackIndex < track.length) {
				// Later tracks lock input for 200 delta units. The first track, loaded by
				// selectLevel, has no lock.
				startTrack(track[trackIndex], 200);
			} else {
				finish();
			}
		}
	}

	private void finish() {
		host.setScreen(returnCode);
	}

	// Load the given track and ignore input for the given duration.
	private void startTrack(int index, int duration) {
		lockTimer = duration;
		loadTrack(host.context.sequences.readBytes(index));
	}

	private void loadTrack(byte[] data) {
		hud.play(24, true);
		sequencer.font = host.context.world.getFont(0);
		sequencer.text = data;
		sequencer.setOrigin(26, 37);
		sequencer.setSize(124, 132);
		sequencer.reset();

		int result;
		// Checked right after the sequencer starts. A lastResult of 2 keeps this player on screen;
		// any other value is saved in returnCode, and screen 2 is shown.
		if ((result = host.lastResult) == 2) {
			return;
		}

		returnCode = result;
		host.setScreen(2);
	}

	public final void selectLevel(int index) {
		// levels must be set, index must be in range, and the track must hold at least one entry.
		track = levels[index];
		trackIndex = 0;
		loadTrack(host.context.sequences.readBytes(track[trackIndex]));
	}
}
