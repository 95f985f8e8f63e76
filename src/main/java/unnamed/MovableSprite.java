/*
 * Base for sprites that move by speed horizontally and by offsetY vertically each tick. The sign
 * of the speed drives the facing direction, which mirrors the sprite. The hit box is reflected
 * about x when the sprite faces direction 1.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public abstract class MovableSprite extends Entity {

	public int speed;
	public int direction;
	public int offsetY;

	private int hitX, hitY;
	public int hitWidth, hitHeight;



	public MovableSprite(int kind, int frameCount, int direction) {
		super(kind, frameCount);
		this.speed = 0;
		this.offsetY = 0;
		this.direction = direction;
	}

	public void animate(int keys) {
		setPosition(x + speed, y + offsetY);
		super.animate(keys);
	}

	public void onInteract(int flags) {

	}



	public final void turnAround() {
		if (speed == 0) {
			// A stationary sprite only flips its facing; a moving one negates its speed, and
			// setSpeed updates the facing.
			setDirection(direction == 0 ? 1 : 0);
		}
		else {
			setSpeed(-speed);
		}
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
		// A speed of zero keeps the current direction.
		if (speed > 0) {
			setDirection(0);
		}
		else if (speed < 0) {
			setDirection(1);
		}
	}

	public final void setDirection(int direction) {
		sprite.setTransform(direction == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
		this.direction = direction;
	}



	public final void setFrame(int spriteIndex) {
		super.setFrame(spriteIndex);
		// Moving the new frame's sprite and re-applying the mirror keeps it in place and facing
		// the same way.
		sprite.setRefPixelPosition(x, y);
		setDirection(direction);
	}

	public final int getLeftEdge() {
		// For hit box (8, -5, 10, 9) at x=100, the left edge is 108 facing 0 and 82 facing 1,
		// which mirrors the span 108 to 118 to 82 to 92.
		return x + (direction == 0 ? hitX : -hitX - hitWidth);
	}

	public final int getTopEdge() {
		return y + hitY;
	}

	public final void setHitBox(int x, int y, int width, int height) {
		hitX = x;
		hitY = y;
		hitWidth = width;
		hitHeight = height;
	}
}
