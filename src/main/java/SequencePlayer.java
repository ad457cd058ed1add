// Plays the tracks of a sequence one after another, locking input briefly between them.
public final class SequencePlayer {

	public static int[][] sequences;

	private GameEngine host;
	private int returnScreen;

	private int lockTimer;

	private int[] sequence;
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
			// screen saved in returnScreen.
			trackIndex++;
			if (trackIndex < sequence.length) {
				// Later tracks lock input for 200 delta units. The first track, loaded by
				// selectSequence, has no lock.
				startTrack(sequence[trackIndex], 200);
			} else {
				finish();
			}
		}
	}

	private void finish() {
		host.setScreen(returnScreen);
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

		// Checked right after the sequencer starts. A currentScreen of 2 keeps this player on screen;
		// any other value is saved in returnScreen, and screen 2 is shown.
		int result = host.currentScreen;
		if (result == 2) {
			return;
		}

		returnScreen = result;
		host.setScreen(2);
	}

	public final void selectSequence(int index) {
		// sequences must be set, index must be in range, and the sequence must hold at least one entry.
		sequence = sequences[index];
		trackIndex = 0;
		loadTrack(host.context.sequences.readBytes(sequence[trackIndex]));
	}
}
