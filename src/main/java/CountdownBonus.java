public final class CountdownBonus extends Item {

	// vars
	private int duration;
	private int elapsed;
	private boolean reversed;

	// constructor
	public CountdownBonus(GameContext context) {
		super(context);
		duration = 5000;
	}

	// access
	public final void update(int delta) {
		// The countdown is idle when elapsed equals duration. Reaching it hides the item and
		// clears active.
		if (elapsed < duration) {
			elapsed += delta;
			if (elapsed >= duration) {
				setHidden(true);
				active = false;
			}
		}
		super.update(delta);
	}

	// mutator
	private void activate() {
		// Mid-run, the elapsed time is mirrored so the meter keeps its fill while the direction
		// flips. For example, 1500 of 5000 becomes 3500.
		if (elapsed < duration) {
			elapsed = duration - elapsed;
		} else {
			elapsed = 0;
		}
		reversed = true;
		setHidden(false);
		context.engine.addItem(this);
		active = true;
	}

	// mutator
	private void deactivate() {
		if (elapsed < duration) {
			elapsed = duration - elapsed;
		} else {
			elapsed = 0;
		}
		reversed = false;
		setHidden(false);
		context.engine.addItem(this);
		active = true;
	}

	// mutator
	public final void toggle() {
		if (reversed) {
			deactivate();
		} else {
			activate();
		}
	}

	// access
	public final void load(byte[] data) {
		// A loaded item starts idle. For kinds 107 and 204, duration halves from 5000 to 2500.
		elapsed = duration;
		if (data == null) {
			return;
		}
		super.load(data);

		// these kinds count down twice as fast
		if ((kind == 107) || (kind == 204)) {
			duration /= 2;
			elapsed = duration;
		}

		reversed = Actor.readFlag(data, 8, 0) == 1;
	}

	// access
	public final void draw(GameCanvas canvas) {
		// offset the actor so its in the middle of the meter
		// based on how full is it
		int barKind = 76;
		int barColor = 0x3D5151;
		int barLength = height;
		if ((kind == 107) || (kind == 204)) {
			barKind = 108;
			barColor = 0x6C4530;
			barLength = width + 2;
		}
		int px = posX - canvas.camera.x - width / 2;
		int py = posY - canvas.camera.y - height;
		canvas.fillRect(px, py, width, height, 0);

		// overdraw the meter on top of the background
		canvas.drawSpriteCam(barKind, posX - width / 2, posY - 21, 0);
		int value;
		if (reversed) {
			// With a 5000 duration, an elapsed of 1000 and a 20 long bar, reversed gives 4 and
			// otherwise 16.
			value = elapsed * barLength / duration;
		} else {
			value = (duration - elapsed) * barLength / duration;
		}
		int dx = 0;
		int dy = 0;
		if ((kind == 107) || (kind == 204)) {
			dx = -value;
		} else {
			dy = value;
		}
		// offset the draw point according to the meter value
		posX -= dx;
		posY -= dy;

		canvas.drawRect(px, py, width - 1, height, barColor);

		// clip image to only draw portion of it that should be visible according to the value
		// (total image size) draw entire image (it may be cropped by the clip region)
		canvas.setClip(px, py, width, height);
		super.draw(canvas);
		canvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// restore the draw point
		posY += dy;
		posX += dx;
	}

	@Override
	public final int getLayer() {
		return super.getLayer() + 1;
	}

	public final void save(byte[] data, int offset) {
		data[offset++] = reversed ? (byte) 1 : (byte) 0;

		// force the pinned flag while the countdown runs so the item gets stored
		boolean orig = pinned;
		if (elapsed < duration) {
			pinned = true;
		}

		super.save(data, offset);
		pinned = orig;
	}

	// access
	public final void restore(byte[] data, int offset) {
		// The reversed byte comes first, matching save. elapsed is reset, so a restored countdown
		// starts idle.
		reversed = data[offset++] == 1;
		elapsed = duration;
		super.restore(data, offset);
	}
}
