package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A projectile. It explodes when it reaches the left map border, when
 * commanded to, or when it starts standing while facing direction 1.
 */
public final class Bullet extends Creature {

	private int pendingHit;
	private int command;

	/**
	 * Constructs new projectile, its sprites, and initial animation state
	 * 
	 * @param level the parent {@link Level} object
	 */
	public Bullet(Level level) {
		// The unsigned shift clears the sign bit, so the remainder is always 0 or 1, never
		// negative.
		super(3, 6, (Assets.random.nextInt() >>> 1) % 2, level);

		setHitBox(8 - 16, 15 - 30, 21, 30);

		Image image = Assets.loadImage(15);
		Sprite spr = createSprite(image, 16, 27, 8,
				14, new int[] { 0, 1, 2, 1 });

		spr.defineCollisionRectangle(0, 6, 16, 10);
		setSprite(spr, 0);

		// Same image, showing only the first frame
		spr = Entity.createSprite(image, 16, 27, 8, 14, new int[] { 0, 0, 0, 0, 0,
				0, 0, 0, 0 });

		spr.defineCollisionRectangle(0, 6, 16, 10);
		setSprite(spr, 1);

		spr = Entity.createSprite(Assets.loadImage(35), 20, 19,
				8, 14, new int[] { 0, 1, 2, 3 });

		setSprite(spr, 2);

		// States 2 and 5 share the same sprite
		setSprite(spr, 5);

		setState(0);
	}

	public final void reset() {
		setState(2);
		health = computeMaxHealth();
		setVisible(true);
	}

	public final void onCollide(Entity entity) {

		// Setting pending hit effect to be applied in the next animate()
		int type = entity.kind;

		// Only the first hit between two animate() calls is kept; later collisions are ignored
		// until animate() clears pendingHit.
		if (pendingHit == 0) {

			if (type == 1 || type == 9) {
				pendingHit = entity.getValue();
			}
		}
	}

	public final void takeHit(int pendingHit) {
		this.pendingHit = pendingHit;
	}

	public final void setCommand(int command) {
		this.command = command;
	}

	/**
	 * Updates bullet state
	 */
	public final void animate(int keys) {
		// Do nothing if our sprite has been hidden
		if (!visible) {
			return;
		}

		super.animate(keys);

		// Explode if prompted by command bits 4 or 8
		if ((command & 0xc) != 0) {
			explode();
			command = 0;
		}

		// Commands 1 and 2 set the vertical offset
		if (command == 1) {
			if (game.mode == 2) {
				offsetY = 3;
			}
			else {
				offsetY = 3;
			}
			
			command = 0;
		}

		if (command == 2) {
			if (game.mode == 2) {
				offsetY = -3;
			}
			else {
				offsetY = -3;
			}
			
			command = 0;
		}

		// Apply pending hit, if present
		if (pendingHit > 0) {

			// A hit that arrives outside state 0 is dropped, because pendingHit is cleared below
			// either way.
			if (state == 0) {
				applyDamage(pendingHit);

				if (isDead()) {
					setState(STATE_DYING);
				}
				else {
					setState(1);
				}
			}

			// Pending hit expires
			pendingHit = 0;
		}

		// toTileX(0) is 0 and division truncates toward zero, so any x below 16 explodes, e.g. x =
		// 15, x = -3 or x = -20.
		if (Level2.toTileX(x) <= Level2.toTileX(0)) {
			explode();
		}
	}

	/**
	 * Returns to the standing state after states 1 and 2, hides the bullet
	 * after state 5.
	 */
	public final void onAnimationEnd() {
		switch (state) {
		case 0:
			// Do nothing
			break;

		case 1:
		case 2:
			setState(0);
			break;

		case STATE_DYING:
			setVisible(false);
			break;
		}
	}

	/**
	 * Bursts the bullet (state 5), unless it is already bursting
	 */
	private void explode() {
		if (state != STATE_DYING) {
			setState(STATE_DYING);
		}
	}

	/**
	 * Changes the state (animation) of the sprite
	 */
	private void setState(int s) {
		state = s;
		setFrame(s);

		switch (s) {
		case 0:
			if (game.mode == 2) {
				setSpeed(6);
				offsetY = -3;
			}
			else {
				setSpeed(4);
				offsetY = -3;
			}
			
			// This runs on every entry into state 0, including the return from states 1 and 2 in
			// onAnimationEnd().
			if (direction == 1) {
				explode();
			}
			break;

		case 1: // Hit
			break;

		// Falls through so a destroyed bullet also stops moving.
		case STATE_DYING: // Destroyed
			game.onItemCollected(this);
			// falls through

		case 2: // Reset
			setSpeed(0);
			offsetY = 0;
			break;
		}
	}
}
