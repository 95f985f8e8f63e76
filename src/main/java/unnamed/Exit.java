package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Level exit; when the player touches it, the game is notified.
 */
public final class Exit extends Entity  {

	/**
	 * Reference to parent class
	 */
	private Level game;

	/**
	 * Constructs the exit and its sprite
	 * 
	 * @param level reference to parent
	 */
	public Exit(Level level) {
		super(25, 1);

		game = level;
		Image img = Assets.loadImage(50);
		setSprite(new Sprite(img, 4, 4), 0);
	}

	public final void onCollide(Entity e) {
		// Only kind 1 triggers the next script. Other entities are ignored.
		if (e.kind == 1) {
			game.playNextScript();
		}
	}
	
	/**
	 * The collision rectangle is set after every move. It spans 16 pixels wide, from 48 above the
	 * sprite to 16 below it, far beyond the 4x4 frame.
	 */
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);

		// Collision area reaches three tiles above the position
		sprite.defineCollisionRectangle(0, -48, 16, 64);
	}

}
