package unnamed;

/**
 * Adds nothing to Entity and passes id and speed through unchanged.
 */
public class ItemHandler extends Entity {
	
	public ItemHandler(int id, int speed) 
	{
		super(id, speed);
	}
	
}
