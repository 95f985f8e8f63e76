/*
 * Builds a lamp item whose sprite depends on its kind. Kinds 16, 17 and 20 each get one fixed
 * frame. Kind 19 gets two sprites in slots 0 and 1 that setLit switches between.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Lamp extends ItemHandler {

	public Lamp(int kind) {
		super(kind, 2);
		final Image image = Assets.loadImage(41);
		final Sprite sprite;

		switch (kind) {
			case 16:
				sprite = createSprite(image, 25, 32, 12, 31, new int[] {0});
				break;

			case 17:
				sprite = createSprite(image, 25, 32, 12, 31, new int[] {1});
				break;

			case 20:
				sprite = createSprite(image, 25, 32, 12, 31, new int[] {3});
				break;

			case 19:
				// Slot 1 holds the sprite for the unlit state of kind 19.
				setSprite(createSprite(image, 25, 32, 12, 15, new int[] {4}), 1);
				sprite = createSprite(image, 25, 32, 12, 15, new int[] {2});
				break;

			default:
				// Any other kind is rejected.
				throw new IllegalArgumentException("Light handler item can't be " + kind);
		}
		setSprite(sprite, 0);
		setFrame(0);
	}



	public final void setLit(boolean lit) {
		if (kind == 19) {
			// Slot 0 when lit and slot 1 when not, with the chosen sprite moved to the lamp's
			// position.
			setFrame(lit ? 0 : 1);
			sprite.setRefPixelPosition(x, y);
		}
	}
}
