package unnamed;

public abstract class Creature extends MovableSprite
{
	/** Current actions.
	 */
	static final int
	  STATE_DYING   = 5;
	
	public int state;
	public int health;
	
	public Level game;
	
	public Creature(int kind, int frameCount, int direction, Level level)
	{
		super(kind, frameCount, direction);
		game = level;
		
		// Relies on game being set just above, because computeMaxHealth reads game.mode.
		health = computeMaxHealth();
	}	
	
	public final boolean isDead()
	{
		if(health <= 0) { return true; }
		return false;
	}
	
	public void takeHit(int damage)
	{
		health -= damage;
	}
	
	/** Reports the current health of this creature in health points.
	 * @see {@link #computeMaxHealth}
	 * @return The current health.
	 */
	public int getHealth()
	{
		return health;
	}	
	
	/** The maximal health of a creature, depending on its kind and the game mode.
	 */
	public final int computeMaxHealth()
	{
		return Assets.getMaxHealth(kind, game.mode);
	}	
	
	public int getValue()
	{
		// A dying creature is worth no points.
		return state != STATE_DYING ? Assets.damageValues[kind] : 0;
	}
		
	/** Subtracts the given amount from the creature's health.
	 */
	public final void applyDamage(int amount)
	{
		health -= amount;
	}
}
