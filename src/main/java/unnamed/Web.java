/*
 * Creates a hidden web that, once visible, drifts left, right or stays put by type and falls 3 px
 * per tick. It disappears on the next animate after it touches a kind-1 entity or gets non-zero
 * interaction flags.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Web extends Creature {
	private boolean active = false;
	private int collisionFlags = 0;



	public Web(int type, Level game) {
		super(type, 1, 1, game);
		final Image image = Assets.loadImage(48);

		switch (type) {
			case 10:
				setSprite(createSprite(image, 7, 9, 3, 0, new int[] {0}), 0);
				setSpeed(-2);
				break;

			case 11:
				setSprite(createSprite(image, 7, 9, 3, 0, new int[] {0}), 0);
				setSpeed(2);
				break;


			case 12:
				setSprite(createSprite(image, 7, 9, 3, 4, new int[] {1}), 0);
				setSpeed(0);
				break;

			// Types other than 10, 11 and 12 are rejected.
			default:throw new IllegalArgumentException("Web type can't be " + type);
		}
		// Applied on every animate while the web is visible.
		offsetY = 3;
		setHitBox(-3,0,7,9);
		setVisible(false);
		setFrame(0);
	}

	public final void onInteract(int flags) {
		collisionFlags = flags;
	}



	public final void onCollide(Entity entity) {
		// A second kind-1 contact before animate turns active back off, and any other kind clears
		// it.
		active = !active && entity.kind == 1;
	}

	public final void animate(int keys) {
		if (visible) {
			super.animate(keys);
			// Both triggers are cleared so a reused web starts fresh.
			if (active || collisionFlags != 0) {
				setVisible(false);
				active = false;
				collisionFlags = 0;
			}
		}
	}

}
