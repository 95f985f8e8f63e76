/*
 * Shoots a belt out from a launch point, then slows it and pulls it back until it hides. Each tick
 * the head moves and loses 6 of speed toward the launch side. paint then covers the span from the
 * origin to the head with repeated tiles, and draws the head sprite last.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Conveyor extends MovableSprite {
	/**
	 * Static, so each new Conveyor replaces the tile image shared by all instances.
	 */
	private static Sprite tile;
	private int start;
	private int end;
	private int launchDirection;
	private int origin;
	private boolean reversing;



	public Conveyor() {
		super(8, 1, 0);
		final Sprite sprite;

		final Image image = Assets.loadImage(24);
		sprite = createSprite(image, 18, 9, 0, 5, new int[] {1});
		tile = createSprite(image, 18, 9, 0, 5, new int[] {0});
		setSprite(sprite, 0);
		setHitBox(8, -5, 10, 9);
		setVisible(false);
	}

	public final int getValue() {
		return visible ? Assets.damageValues[8] : 0;
	}

	public final void onInteract(int flags) {
		if (flags != 0) {
			// Makes the next animate zero the speed, so the belt starts retracting at once.
			reversing = true;
		}
	}



	public final void launch(int x, int y, int dir) {
		launchDirection = dir;
		origin = x;
		setPosition(x, y);
		setVisible(true);
		setSpeed(dir == 0 ? +20 : -20);
	}

	public final void animate(int keys) {
		if (visible) {
			super.animate(keys);
			if (reversing) {
				offsetY = 0;
				setSpeed(0);
				reversing = false;
			}

			// Launched with direction 0 at +20 from x=100, the head reaches 120, 134, 142, 144,
			// then 140, 130, 114 and 92. At 92, end - start is below zero and the belt hides.
			setSpeed(speed + (direction == 0 ? -6 : +6));
			// setSpeed flips direction when the speed changes sign. Restoring it keeps the pull
			// going the same way and the sprite facing the launch side.
			if (direction != launchDirection) {
				setDirection(launchDirection);
			}

			if (launchDirection == 0) {
				start = origin;
				end = x;
			}
			else {
				start = x;
				end = origin;
			}

			if (end - start < 0) {
				setVisible(false);
			}
		}
	}

	public final void paint(Graphics g) {
		if (visible) {
			int current = start;
			while(current < end) {
				tile.setRefPixelPosition(current, y);
				tile.paint(g);
				current += tile.getWidth();
			}

			super.paint(g);
		}
	}
}
