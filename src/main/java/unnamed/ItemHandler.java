package unnamed;

/**
 * Adds nothing to Entity and passes id and frame count through unchanged.
 */
public class ItemHandler extends Entity {
	
	public ItemHandler(int id, int frameCount) 
	{
		super(id, frameCount);
	}
	
}
