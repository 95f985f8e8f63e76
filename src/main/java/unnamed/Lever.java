/*
 * Handles a one-shot lever. A collision from kind 1 or 9 with a positive value arms it, and the
 * next animate switches its frame and calls extinguish on target, only once.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Lever extends Entity {
	private boolean fired = false;
	private boolean pending = false;

	/**
	 * Must be set before the lever fires, since animate calls it without a check.
	 */
	public LightObstructor target;



	public Lever() {
		super(28, 1);
		final Image image = Assets.loadImage(52);
		setSprite(createSprite(image, 16, 16, 8, 15, new int[] {1}), 0);
	}



	public final void onCollide(Entity entity) {
		switch(entity.kind) {
		case 1:
		case 9:
			// A later collision in the same frame can clear the flag again before animate reads
			// it.
			pending = entity.getValue() > 0;
			break;
		}
	}

	public final void animate(int keys) {
		super.animate(keys);
		if (pending && !fired) {
			pending = false;
			fired = true;
			sprite.setFrameSequence(new int[] {0});
			target.extinguish();
		}
	}
}
