package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A trap lying on the ground. The player who steps on it is hurt and held (see PlayerActor); it
 * shows closed from grab until release.
 */
public final class Item extends Creature {

	public Item(Level level) {
		super(13, 1, 0, level);

		Image image = Assets.loadImage(43);
		setSprite(createSprite(image, 16, 16, 8, 15, new int[] {0}), 0);
	}

	public final void grab() {
		// Frame 1 shows the trap closed and frame 0 open. Each call sets a one-frame sequence, so
		// the trap never animates.
		sprite.setFrameSequence(new int[] {1});
	}

	public final void release() {
		sprite.setFrameSequence(new int[] {0});
	}
}
