/*
 * A pickup's sprite is built from its id, and only ids 21 to 24 are accepted. Colliding with an
 * entity of kind 1 marks the item collected, and animate() then hides it. For kind 23, paint()
 * mirrors the second half of the animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Collectable extends ItemHandler {
	
	private boolean collected;
	
	public Collectable(int id) {
		super(id, 2);
		Sprite spr;

		switch (id) {

		case 21:
			spr = createSprite(Assets.loadImage(36), 14, 22, 7, 21, new int[]{0, 1, 2});
			break;

		case 22:
			spr = createSprite(Assets.loadImage(37), 11, 14, 5, 13, new int[]{0, 1, 2});
			break;
			
		case 23:
			spr = createSprite(Assets.loadImage(38), 12, 14, 6, 13, new int[]{0, 1, 2, 2, 1, 0});
			break;	
			
		case 24:
			spr = createSprite(Assets.loadImage(39), 13, 16, 6, 15, new int[]{0, 1, 2});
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
		// Any kind other than 1 leaves the item untouched.
		if (e.kind == 1) {
			collected = true;
		}	
	}
	
	public final void animate(int keys) 
	{
		super.animate(keys);
		
		// frame is the sprite slot, which stays 0 here, so a picked-up item hides on its next
		// animation step.
		if(collected && frame == 0) {
			setVisible(false);
		}
	}
	
	public final void paint(Graphics g) 
	{
		if(kind == 23) {
			// getFrame() is the position in the sequence, so with id 23's six steps 0,1,2,2,1,0,
			// positions 3 to 5 draw images 2, 1, 0 mirrored.
			if(sprite.getFrame() > 2) {
				sprite.setTransform(Sprite.TRANS_MIRROR);
			}
			else {
				sprite.setTransform(Sprite.TRANS_NONE);
			}
		}
		super.paint(g);
	}

}
