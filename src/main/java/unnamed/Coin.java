package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A coin, thrown by the companion onto the player's head or placed in a level: it falls to the
 * ground, and touching the player or a shot hurts and makes it disappear.
 */
public final class Coin extends Creature {

	/** Ground below, as reported by the last collision check */
	private boolean grounded;

	public Coin(Level level) {
		super(4, 1, 0, level);

		Image image = Assets.loadImage(40);
		setSprite(createSprite(image, 10, 10, 5, 9, new int[] {0, 1}), 0);
		setHitBox(-5, -9, 10, 10);
	}

	/**
	 * Shows the coin again, starting to fall from where it is placed next.
	 */
	public final void settle() {
		// Resets the fall step, so the next fall starts from rest.
		offsetY = 0;
		setVisible(true);
	}

	public final void onInteract(int flags) {
		// Flag bit 2 reports ground below the coin.
		grounded = (flags & 2) != 0;
	}

	public final void onCollide(Entity entity) {
		if (entity.kind == 1 || entity.kind == 9) {
			setVisible(false);
		}
	}

	public final void animate(int keys) {
		if (visible) {
			super.animate(keys);

			// Falls faster each tick, up to 15 pixels, and stands on the tile it lands on
			if (grounded) {
				offsetY = 0;
				// Lifts the coin so the sum getTopEdge() + hitHeight falls on a 16-pixel tile
				// line: a sum of 37 moves y up by 37 % 16 = 5.
				setPosition(x, y - (getTopEdge() + hitHeight) % 16);
			} else if (offsetY < 15) {
				// The step goes 3, 6, 9, 12, then stops at 15.
				offsetY += 3;
			}
		}
	}
}
