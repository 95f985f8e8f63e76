package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Collectable extends ItemHandler {
	
	private boolean collected;
	
	/**
	 * Only ids 21 to 24 are accepted. Any other id throws.
	 */
	public Collectable(int id) {
		super(id, 2);
		Sprite spr;

		switch (id) {

		case 21:
			Image img = Assets.loadImage(36);
			spr = createSprite(img, 14, 22, 7, 21, new int[]{0, 1, 2});
			break;

		case 22:
			img = Assets.loadImage(37);
			spr = createSprite(img, 11, 14, 5, 13, new int[]{0, 1, 2});
			break;
			
		case 23:
			img = Assets.loadImage(38);
			spr = createSprite(img, 12, 14, 6, 13, new int[]{0, 1, 2, 2, 1, 0});
			break;	
			
		case 24:
			img = Assets.loadImage(39);
			spr = createSprite(img, 13, 16, 6, 15, new int[]{0, 1, 2});
			break;
			
		default:
			throw new IllegalArgumentException(
					"Collectable item can't be " + id);
		}
		
		setSprite(spr, 0);
		collected = false;
	}
	
	public final void onCollide(Entity e) 
	{
		if (e.kind == 1) {
			collected = true;
		}	
	}
	
	public final void animate(int prevState) 
	{
		super.animate(prevState);
		
		// After pickup, the item hides only when the animation comes back to frame 0, so the
		// current cycle plays out first.
		if(collected && frame == 0) {
			setVisible2(false);
		}
	}
	
	public final void paint(Graphics g) 
	{
		if(kind == 23) {
			Sprite spr = sprite;
			
			// getFrame() returns the index in the frame sequence. For kind 23, indexes 3 to 5
			// replay frames 2, 1, 0 mirrored.
			if(spr.getFrame() > 2) {
				spr.setTransform(Sprite.TRANS_MIRROR);
			}
			else {
				spr.setTransform(Sprite.TRANS_NONE);
			}
		}
		super.paint(g);
	}

}
