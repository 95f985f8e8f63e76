package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Blob enemy that walks, occasionally stops to wake, turns when the player comes near, and dies
 * through hurt, bones and death animations.
 */
public final class Walker extends Creature {

	/** Number of idle animation loops, turns around after 18 */
	private int idleCount;
	
	/** Random delay until waking */
	private int timer;
	
	private int damage;
	
	private int collisionFlags;
	
	/** Delay before the player can be noticed again */
	private int seenTime = 0;

	/**
	 * Creates new walking and crawling blob.
	 * @param level
	 */
	public Walker(Level level) {
		// The shift drops the sign bit so the modulus gives 0 or 1 for the starting direction.
		super(2, 6, (Assets.random.nextInt() >>> 1) % 2, level); // random direction
		
		// Defines hitbox
		setHitBox(20, -20, 14, 20);
		
		Sprite sprite = createSprite(Assets.loadImage(16), 35, 30, 23, 29, new int[]{0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0});
		sprite.defineCollisionRectangle(13, 5, 20, 25);
		setSprite(sprite, 1);// Wake
		
		sprite = createSprite(Assets.loadImage(17), 35, 30, 23, 29, new int[]{0, 1, 2, 3, 3});
		sprite.defineCollisionRectangle(13, 5, 20, 25);
		setSprite(sprite, 0);// Idle & move same frames
		
		sprite = createSprite(Assets.loadImage(18), 35, 30, 10, 29, new int[]{0, 1, 2, 2, 2, 2});
		setSprite(sprite, 2);// Turn
		
		sprite = createSprite(Assets.loadImage(19), 35, 30, 23, 29, new int[]{0, 0, 0, 0, 0, 0});
		setSprite(sprite, 3);// Hurt
		
		sprite = createSprite(Assets.loadImage(19), 35, 30, 23, 29, new int[]{0});
		setSprite(sprite, 4);// Dead bones
		
		sprite = createSprite(Assets.loadImage(35),  20, 19, 10, 19, new int[]{0, 1, 2, 3});
		setSprite(sprite, 5);// Death
		
		setState(0);
		timer = randomDelay();
	}
	
	public final int getValue () {
		int result = 0;
		
		// Only awake creatures count, so a hurt or dead blob gives nothing.
		if(state == 1 || state == 0 || state == 2)
			result = super.getValue();
		
		return result;
	}
	
	public final void onCollide (Entity entity) {
		// Damage is only taken while alive and none is pending, so several hits in one frame count
		// once.
		if(damage == 0 && (state == 0 || state == 2 || state == 1) 
				&& (entity.kind == 1 || entity.kind == 9)) {
			damage = entity.getValue();
		}
	}
	
	public final void onInteract (int flags) {
		collisionFlags = flags;
	}
	
	public final void takeHit (int value) {
		damage = value;
	}
	
	public final void animate (int keys) {
		if(visible) {
			super.animate(keys);
			seenTime--;
			
			// Any interaction other than 2, including none, turns the blob around each animated
			// frame.
			if(collisionFlags != 2) {
				turnAround();
				collisionFlags = 0;
			}
			
			// Pending damage is applied once and ends this frame's processing.
			if(0 < damage) {
				setState(3); // damaged
				applyDamage(damage);
				damage = 0;
				return;
			}
			
			if(state == 0) {
				int distance = direction == 0 ? game.player.x - x : x - game.player.x;
				int distanceY = y - game.player.y;
				
				// Look back if behind
				if(0 >= seenTime && distance < 0 && distanceY >= 0 && distanceY <= 40) {
					turnAround();
					seenTime = 10;
				}
				
				// Look out front
				if(0 >= seenTime && distance >= 0 && distance <= 30 && distanceY >= 0 && distanceY <= 40) {
					setState(2); // turn
					
					seenTime = 10;
				}
			}
		}
	}
	
	public final void onAnimationEnd () {

		switch (state) {
		case 0: // Walking
			timer--;
			// A timer that starts at 0, or -1 after a survived hit, is negative here and wakes too.
			if(timer <= 0) {
				setState(1);
				timer = randomDelay();
			}
			else {
				idleCount++;
				// Turns around after 18 idle animation loops without waking.
				if(idleCount == 18) {
					turnAround();
					idleCount = 0;
				}
			}
			break;
		case 1: // Wake up
			setState(0);
			break;
		case 2: // Turn
			setState(0);
			break;
		case 3: // got hurt
			// Survivors go back through the wake animation.
			if(isDead())
				setState(4);
			else
				setState(1);
			
			break;
		case 4: // Remove
			setState(5);
			break;
		case 5:
			// death
			setVisible(false);
			break;

		default:
			break;
		}
		
	}
	
	private void setState (int state) {
		
		this.state = state;
		setFrame(state);
		
		switch (state) {
		case 0:// Walking
			if(direction == 0)
				setSpeed(1);
			else
				setSpeed(-1);
			return;
		case 1:// wake
		case 2:// turn
			break;
		case 4: // Remove
			// Reaching the bones state reports the blob to the game once.
			game.onItemCollected(this);
		    break;
		default:
			// Hurt and death states set the wake timer to -1, so a survivor wakes at the end of its
			// next walk loop; returning skips setSpeed, leaving the speed as it was.
			timer = -1;
			return;
		}
		setSpeed(0);
	}
	
	private int randomDelay () {
		// Unsigned shift keeps the result in 0..35.
		return (Assets.random.nextInt() >>> 1) % 36;
	}
	
}
