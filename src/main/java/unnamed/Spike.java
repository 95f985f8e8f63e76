/*
 * Fires a small projectile that flies at 15 px per tick and deals damage only while visible. An
 * interaction or a collision with kinds 2 to 7 stops it and hides it on the next animate.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Spike extends MovableSprite {
	private boolean triggered;

	

	public Spike() {
		super(9, 1, 0);
		final Sprite sprite;

		final Image image = Assets.loadImage(50);
		sprite = createSprite(image, 4, 4, 2, 2, new int[] {0});
		setHitBox(0, 0, 4, 4);
		setSprite(sprite, 0);
		setVisible(false);
	}

	public final int getValue() {
		return visible ? Assets.damageValues[kind] : 0;
	}



	public final void onInteract(int flags) {
		if (flags != 0) {
			// Any non-zero flag value stops the spike.
			triggered = true;
		}
	}



	public final void onCollide(Entity entity) {
		switch (entity.kind) {
		case 3:
		case 5:
		case 6:
		case 7:
		case 4:
		case 2:
			triggered = true;
			break;
		}
	}



	public final void launch(int x, int y, int dir) {
		setPosition(x, y);
		setVisible(true);
		setSpeed(dir == 0 ? +15 : -15);
	}

	public final void animate(int keys) {
		// Moves first, so a triggered spike still advances one step before it stops and hides.
		super.animate(keys);
		if (triggered) {
			offsetY = 0;
			setSpeed(0);
			setVisible(false);
			triggered = false;

		}
	}
}
