public class Vehicle extends Entity {

	// vars
	private int recoverTimer; // time left for recovering from a collision

	public int maxReverse = 88; // largest negative turn

	public boolean stayAlive = true; // fire the death trigger when the car goes down

	private int runAnim; // animation index for when the car is driving
	private int idleAnim; // animation index for when the car is idle
	private int finishAnim; // animation index played when the car crashes

	// set when a car that is not kept alive goes down; the next fall plays a sound instead of the death trigger
	public static boolean restartPending = false;

	private int startDelay; // delay before the car will take player input

	private boolean dead; // is the car dead? crashed?

	// constructor
	public Vehicle(GameContext context) {
		super(context);

		collidable = false;
	}

	// acccess - initializes the actor
	public void load(byte[] data) {
		super.load(data);

		dead = false;

		// start delay before car will take input
		startDelay = 4000;

		height = 1;

		steer = -4;

		// animations constants
		runAnim = Actor.readInt(data, 0, 48);
		idleAnim = Actor.readInt(data, 1, 50);
		finishAnim = Actor.readInt(data, 2, 49);
		updateAnimation();
	}

	// accessor - called periodically to update the actor, time is the
	// number of ms since the last update
	public void update(int delta) {
		// Until the 4000 set in load runs out, nothing else runs here, including super.update.
		if (startDelay > 0) {
			startDelay -= delta;
			return;
		} else {
			if (direction == 3) {
				// ease the turn back to zero
				turn += 64 * delta / 1024;
				if (turn > 0) {
					turn = 0;
				}
			} else {
				if (turn < 0) {
					// The turn only grows once already negative, by 32 * delta / 1024, capped at
					// -maxReverse.
					turn -= 32 * delta / 1024;
					if (turn < -maxReverse) {
						turn = -maxReverse;
					}
				}
			}
			// when in a drift, drifting is not instantaneous
			if (drift > 0) {
				// The sign set by accelerate stays, and the magnitude grows up to 80.
				drift += 96 * delta / 1024;
				// clamp the drift
				if (drift > 80) {
					drift = 80;
				}
			} else if (drift < 0) {
				drift -= 96 * delta / 1024;
				if (drift < -80) {
					drift = -80;
				}
			}

			// transition car back to idle state
			if (crashing == false && state != 0 && turn == 0 && drift == 0) {
				setState(0);
			}

			// if actor is recovering from a recent collision, subtract used
			// time
			if (recoverTimer > 0) {
				recoverTimer -= delta;
			}

			if (state != 4)
				if (action == 12 && recoverTimer <= 0) {
					crash();
				}

			// Checked every update, and dead blocks repeats. A car without stayAlive only sets
			// restartPending. The next kept-alive car to go down then plays sound 24 instead of
			// firing trigger 0, and clears the flag.
			if (posY <= height && dead == false) {

				setState(0);
				if (stayAlive == false) {
					restartPending = true;
				} else {
					dead = true;
					if (restartPending == false) {
						// fire the death trigger
						context.engine.getTrigger(0).fire(this, null);
					} else {
						context.engine.sounds.play(24);
						restartPending = false;
					}
				}
			}
		}
		super.update(delta);
	}

	public final void onIdle() {
	}

	/*
	 * NOTE: called when the car crashes
	 */
	public final void crash() {
		setState(4);

		enterBrokenState();
		crashing = true;
		drift = 0;

		getSprite().play(finishAnim, false);
	}

	// NOTE: called when an input key is pressed (while engaged)
	public void onKey(int key) {
		// ingore input while crashing
		if (crashing) {
			return;
		}
		switch (key) {
			case 3:
				changeState(1);
				accelerate();
				break;
			case 5:
				changeState(0);

				accelerate();
				break;
			case 10:
				context.engine.sounds.play(26);
				break;

			default:
				if (engaged == false) {
					changeState(2);
					accelerate();
				} else {
					reset();
				}

				break;
		}
	}

	// access - notification that an animation has completed
	public final void onAnimDone(int animation) {
		// After the crash animation, action 12 cannot crash the car again for 1000 delta units.
		if (animation == finishAnim) {
			crashing = false;
			recoverTimer = 1000;
			changeState(2);

			accelerate();
		}
	}

	public final void enterBrokenState() {
		changeState(3);

	}

	public final void accelerate() {
		// Acts only when turning or in direction 2, and never in state 3.
		if (turn != 0 || direction == 2) {
			if (state != 3) {

				// when moving forward update the car direction (depending on how fast the car is turning/
				// drifting)
				engaged = true;
				if (state != 1) {
					setState(1);
				}
				if (state == 1) {
					// check the direction to start the drifts in...
					if (direction == 0) {
						if (drift <= 0) {
							drift = 1;
						}
					} else if (direction == 1) {
						// start drifting
						if (drift >= 0) {
							drift = -1;
						}
					}

					if (direction == 2) {
						if (turn >= 0) {
							turn = -1;
						}
					}
				}
			}
		}
	}

	// access - draw car standings
	public final void drawRaceStandings(GameCanvas canvas) {
		// grab the players vehicle for reference
		Entity player = context.engine.player;
		final int py = player.posY;
		// draw positioning numbers
		int pos = 0;
		int numcars = 0;
		// place every car according to its position relative to the players
		for (int i = 0; i < context.actors.length; i++) {
			Actor car = context.actors[i];
			if (car != null) {

				int raceblock = 96; // player

				final int width = GameCanvas.screenWidth - 80 - 8;

				// getLength() must be at least width, or the divisor is 0. With a 176 screen the
				// width is 88. With a length of 8800, a car at posY 4400 is drawn at 40 + 44 = 84.
				final int px = 40 + ((context.getLength() - car.posY) / (context.getLength() / width));

				if (car.type == 3) {
					raceblock = 245; // computer car (type 3)

					// if the player is level with or ahead of it (the race runs up the map)
					if (py <= car.posY) {
						pos++;
					}
				}
				++numcars;
				canvas.drawSprite(raceblock, px, 5, 0);
			}
		}

		final int px = GameCanvas.screenWidth / 2 - 4;

		final int textY = GameCanvas.screenHeight - 20;
		canvas.drawNumber(1, numcars - pos, px - 7, textY, 1);
		canvas.drawChar(1, (byte) '/', px, textY);
		canvas.drawNumber(1, numcars, px + 7, textY, 1);
	}

	public final void reset() {
		super.reset();
		drift = 0;
	}

	public final void updateAnimation() // update the car animation depending on the current state
	{

		switch (state) {
			case 0:
				getSprite().play(idleAnim, true);
				break;
			case 1:
				getSprite().play(runAnim, true);

				// set the speed of the car animation according to the turn
				final int speed = 1400 - (-turn) * 500 / maxReverse;

				getSprite().setSpeed(speed);
				break;
		}
	}

	public final void setState(int newState) {
		if (state == newState) {
			return;
		}
		switch (newState) {
			case 0:

				// we dont want to cancel the drifts until they are complete
				if (state != 3 && engaged) {

					return;
				}
				turn = 0;
				break;
			default:
				break;
		}
		state = newState;
	}

	public final void changeState(int newState) {
		// super.changeState runs with hud set to null, and the field is put back afterwards.
		final Hud savedHud = hud;
		hud = null;
		super.changeState(newState);
		hud = savedHud;
	}

	// access - called when pause state changes
	public final void onPause(boolean pausing) {
	}
}
