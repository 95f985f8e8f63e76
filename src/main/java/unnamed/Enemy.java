/*
 * An enemy that idles for a countdown of animate calls, then plays a seven-frame scratch sequence
 * and goes back to idle when onAnimationEnd reports its end; only while scratching does getValue
 * pass on the inherited value.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Enemy extends Creature
{
	private int frameCounter;
	
	public Enemy(Level level)
	{
		super(14, 1, 1, level);
		
		Image somberImage = Assets.loadImage(54);
		setSprite(createSprite(somberImage, 20, 20, 10, 19, new int[] { 0 }), 0);
		setFrame(0);
		
		setState(1);
	}
	
	private void setState(int newState)
	{
		if(newState == state) {
			return;
		}
		state = newState;
		
		switch(state) {
		case 1: //idle
			sprite.setFrameSequence(new int[] { 0 });
			frameCounter = 40;
			break;
		case 2: //scratching
			sprite.setFrameSequence(new int[] { 1, 2, 1, 2, 1, 2, 1 });
			break;
		}		
	}
	
	public final int getValue()
	{
		return state == 2 ? super.getValue() : 0;
	}
	
	public final void onAnimationEnd()
	{
		if(state == 2) {
			setState(1);
		}
	}
	
	public final void animate(int keys)
	{
		super.animate(keys);
		
		if(state == 1) {
			--frameCounter;
			// The counter is set to 40 on each idle entry and the switch comes when it drops below
			// 0, on the 41st call.
			if(frameCounter < 0) {
				setState(2);
			}
		}
	}
}
