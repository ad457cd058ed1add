// Computer-driven car that steers on its own and ignores player input.
public final class Autopilot extends Vehicle {

	private int pauseTimer;
	private boolean firstFrame = true;

	public Autopilot(GameContext context) {
		super(context);
		maxReverse = 70;
		stayAlive = false;
		active = true;
	}

	@Override
	public final void update(int delta) {
		// Kick the car forward once on spawn.
		if (firstFrame) {
			changeState(2);
			accelerate();
			firstFrame = false;
		}

		if (state != 4) {
			boolean steered = false;
			// Keep steering while the current pause lasts.
			if (pauseTimer > 0) {
				pauseTimer -= delta;
				accelerate();
				if (pauseTimer <= 0) {
					reset();
				}
			} else if (action == 13) {
				changeState(RandomUtil.nextInt(2));
				steered = true;
			} else if (action == 15) {
				changeState(0);
				steered = true;
			} else if (action == 14) {
				changeState(1);
				steered = true;
			}

			// Start a new pause after reacting to an action.
			if (steered) {
				accelerate();
				// A new pause starts only when none is running. When it runs out, reset() is
				// called.
				if (pauseTimer <= 0) {
					pauseTimer = RandomUtil.nextInt(600, 900);
				}
			}
		} else {
			// State 4 cancels any pause.
			pauseTimer = 0;
			reset();
		}

		super.update(delta);
	}

	@Override
	public final void onKey(int key) {
		// No player control for the autopilot car.
	}

	public final void load(byte[] data) {
		super.load(data);
		// Field 3 overrides the 70 set in the constructor.
		maxReverse = Actor.readInt(data, 3, 70);
	}
}
