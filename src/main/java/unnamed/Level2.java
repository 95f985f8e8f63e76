package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Tile layers and entity lists of a level, with tile-based collision
 * handling.
 */
public final class Level2  {

	public int width, height;

	/** Background layer */
	private TiledLayer background;

	/**
	 * Layer with the terrain tiles used for collision checks
	 */
	public TiledLayer tiles;

	public PathTrail lightPath;

	/**
	 * Entity lists
	 */
	public ActorList enemies, pickups, lamps, obstructors, levers, exits;

	/** Pixel offsets added to a tile's corner when placing an entity on it */
	private int offsetX, offsetY;

	/** Reference to parent class */
	private Level game;

	/** Counter increased by update(), drives the blinking markers */
	private int frameCounter;

	/**
	 * Tile coordinates of blinking markers (max 5)
	 */
	private int[] sparkX = new int[5];
	private int[] sparkY = new int[5];

	/**
	 * Number of blinking markers in use
	 */
	private int sparkCount = 0;

	/**
	 * Constructs the tile layers and entity lists
	 * 
	 * @param cols number of columns
	 * @param rows number of rows
	 * @param tileImg tile image
	 * @param level the parent {@link Level}
	 */
	public Level2(int cols, int rows, Image tileImg, Level level) {
		// Failures are only printed. Fields assigned after the failing step stay null.
		try {
			background = new TiledLayer(cols, rows, tileImg, 16, 16);

			tiles = new TiledLayer(cols, rows, tileImg, 16, 16);

			width = cols * 16;
			height = rows * 16;

			game = level;
			
			offsetX = 8;
			offsetY = 15;

			enemies = new ActorList();
			pickups = new ActorList();
			
			lamps = new ActorList();
			obstructors = new ActorList();
			levers = new ActorList();
			exits = new ActorList();
			
			lightPath = new PathTrail(this);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setTile(int layer, int x, int y, int tileIndex) {
		try {

			// Layers other than 0 and 1 are ignored without error.
			if (layer == 0) {
				background.setCell(x, y, tileIndex);
			}
			else if (layer == 1) {
				tiles.setCell(x, y, tileIndex);
			}
		}
		catch (IndexOutOfBoundsException e) {
			System.out.println("Indalid tile (" + x + "," + y + ") on layer "
					+ layer);
			e.printStackTrace();
		}
	}

	public final void updateAll() {
		
		pickups.update();
		enemies.update();
		
		lamps.update();
		obstructors.update();
		levers.update();
		exits.update();
	}

	/**
	 * Checks collisions one by one between the player character and currently
	 * loaded pickup items only until a collision occurred or list is exhausted.
	 * The collided item is removed from the list.
	 * 
	 * @param player the player character
	 */
	public final void collidePickups(MovableSprite player) {
		
		// removeAt is safe here only because the loop returns right after it.
		for (int i = 0; i < pickups.size; i++) {
			Entity e = pickups.get(i);

			// If the two entities collide, both should do something and
			// we break from loop
			if (player.sprite.collidesWith(e.sprite, false)) {
				player.onCollide(e);
				e.onCollide(player);

				pickups.removeAt(i);
				return;
			}
		}
	}

	/**
	 * Checks collisions one by one between the player character and currently
	 * loaded enemy objects only until a collision occurred or list is
	 * exhausted.
	 * 
	 * @param player the player character
	 */
	public final void collideEnemies(MovableSprite player) {
		// Enemies stay in the list, so the same enemy can collide again on the next call. Only the
		// first colliding enemy is notified.
		for (int i = 0; i < enemies.size; i++) {
			Entity e = enemies.get(i);

			// If the two entities collide, both should do something and
			// we break from loop
			if (player.sprite.collidesWith(e.sprite, false)) {
				player.onCollide(e);
				e.onCollide(player);
				return;
			}
		}
	}

	/** 
	 * Checks collisions one by one between the player character and currently
	 * loaded levers only until a collision occurred or list is exhausted.
	 * 
	 * @param mover the player character or a spike
	 */
	public final void collideLevers(MovableSprite mover) {

		for (int i = 0; i < levers.size; i++) {
			Entity e = levers.get(i);

			if (mover.sprite.collidesWith(e.sprite, false)) {
				mover.onCollide(e);
				e.onCollide(mover);
				return;
			}
		}
	}

	/**
	 * Checks collisions one by one between the player character and currently
	 * loaded exits only until a collision occurred or list is
	 * exhausted. Only the exit is notified, and it is removed from the list.
	 * 
	 * @param player the player character
	 */
	public final void collideExits(MovableSprite player) {
		for (int i = 0; i < exits.size; i++) {
			Entity e = exits.get(i);

			// If the two entities collide, the exit should do something and
			// we break from loop
			if (player.sprite.collidesWith(e.sprite, false)) {
				e.onCollide(player);

				exits.removeAt(i);
				return;
			}
		}
	}

	/**
	 * Tile-to-world conversion for X-axis, including the placement offset
	 * 
	 * @param tileX horizontal position in tile coordinates
	 * @return horizontal pixel position
	 */
	public final int toWorldX(int tileX) {
		// Example: tile 3 gives 3 * 16 + 8 = 56.
		return tileX * 16 + offsetX;
	}

	/**
	 * Places a {@link Entity} on the map at the specified tile coordinates.
	 * 
	 * @param tileX horizontal placement position in tile coordinates
	 * @param tileY vertical placement position in tile coordinates
	 * @param e the entity to place
	 */
	public final void placeAt(int tileX, int tileY, Entity e) {
		// The bounds check runs before the null check, so an out-of-range call throws
		// IndexOutOfBoundsException even with a null entity.
		if (tileX >= 0 && tileX < tiles.getColumns() && tileY >= 0
				&& tileY < tiles.getRows()) {

			if (e == null) {
				throw new IllegalArgumentException();
			}

			// Position the sprite where we want it
			e.setPosition(tileX * 16 + offsetX, tileY * 16 + offsetY);
		}
		else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Recomputes the light path if needed, passes the given values to the entity lists
	 * and advances the counter.
	 */
	public final void update(int keys, int x, int y, int width, int height) {
		
		lightPath.flushPending();
		enemies.update(keys, x, y, width, height);
		pickups.update(keys, x, y, width, height);
		obstructors.update(keys, x, y, width, height);
		levers.update(keys, x, y, width, height);
		lamps.update(keys, x, y, width, height);
		
		frameCounter++;
	}

	/** 
	 * Paints the tile layers, the blinking markers and the entity lists
	 */
	public final void paint(Graphics g) {
		background.paint(g);
		tiles.paint(g);

		// Draw blinking markers (if any) during 9 of every 30 counts
		int pos = frameCounter % 30;

		if (pos < 9) {
			if (pos >= 5) {
				pos = 9 - pos;
			}

			pos *= 2;

			for (int i = 0; i < sparkCount; i++) {
				int tileX = sparkX[i], tileY = sparkY[i];
				// 7 puts the cross near the centre of the 16-pixel tile.
				int dx = 7 + tileX * 16;
				int dy = 7 + tileY * 16;

				g.setColor(255, 255, 255);
				g.drawLine(dx - pos, dy, dx + pos, dy);
				g.drawLine(dx, dy - pos, dx, dy + pos);
			}
		}

		levers.paint(g);
		enemies.paint(g);	
		obstructors.paint(g);	
		lamps.paint(g);
		
		// The light path is hidden once the deadline has passed, except in mode 0.
		if (game.deadline > game.elapsedTicks || game.mode == 0) {
			lightPath.paint(g);
		}
		
		// Pickups are painted last, so they appear above every other list.
		pickups.paint(g);
	}

	/**
	 * Checks the hit box of the sprite, shifted by its speed and vertical
	 * offset, against the terrain tiles and the lit obstructors, and passes the
	 * resulting collision flags to the sprite.
	 * 
	 * @return collision flags: 1 top, 2 bottom, 4 left, 8 right
	 */
	public final int resolveMovement(MovableSprite mover) {
		int flags = 0;

		// Calculate the mover's top-left bounding box pixels
		int left = mover.getLeftEdge();
		int top = mover.getTopEdge();

		if (mover.offsetY != 0) {
			top = top + mover.offsetY;
		}

		int width = mover.hitWidth;
		int height = mover.hitHeight;

		// Calculate tile boundaries for the mover's pixels
		int tileLeftX = left / 16;

		// OoB detection for x-axis
		if (tileLeftX >= tiles.getColumns()) {
			tileLeftX = tiles.getColumns() - 1;

			// Hit right side
			flags |= 8;
		} else if (tileLeftX < 0) {
			tileLeftX = 0;

			// Hit left side
			flags |= 4;
		}

		int tileTopY = top / 16;

		// OoB detection for y-axis
		if (tileTopY >= tiles.getRows()) {
			tileTopY = tiles.getRows() - 1;

			// Hit bottom
			flags |= 2;
		} else if (tileTopY < 0) {
			tileTopY = 0;

			// Hit top
			flags |= 1;
		}

		int tileRightX = (left + width) / 16;
		
		if (tileRightX >= tiles.getColumns()) {
			tileRightX = tiles.getColumns() - 1;

			flags |= 8;
		} else if (tileRightX < 0) {
			tileRightX = 0;

			flags |= 4;
		}

		// When not going up, we check for ground, otherwise for ceiling
		if (mover.offsetY >= 0) {
			if (mover.offsetY == 0) {
				// Add some bottom to move so we always hit ground
				top += 1;
			}

			int tileBottomY = (top + height) / 16;
			
			if (tileBottomY >= tiles.getRows()) {
				tileBottomY = tiles.getRows() - 1;
				flags |= 2;
			} else if (tileBottomY < 0) {
				tileBottomY = 0;
				flags |= 1;
			}

			// Check for bottom collision (ground)
			for (int x = tileLeftX; x <= tileRightX
					&& (flags & 2) == 0; x++) {
				if (tiles.getCell(x, tileBottomY) >= 0) {
					switch (tiles.getCell(x, tileBottomY)) {

					case 1:
					case 2:
					case 3:
					case 4:
					case 11:
					case 12:
					case 13:
					case 14:
						if (overlaps(left, top, width, height, 
								x*16, tileBottomY*16, 
								16, 16)) {
							flags |= 2;
						}
						
						break;
					// Passable tiles
					default:
						break;
					}
				}
			}

			// Snap onto the ground tile
			if ((flags & 2) != 0) {
				// Example: top 20, height 30 gives bottom 50, and 50 % 16 = 2, so top becomes 17.
				// The bottom is then 47, one pixel above the tile row at 48.
				top -= ((top + height) % 16 + 1);
			}
		}
		else {
			// Intersect top tiles
			for (int x = tileLeftX; x <= tileRightX
					&& (flags & 1) == 0; x++) {
				if (tiles.getCell(x, tileTopY) >= 0) {
					switch (tiles.getCell(x, tileTopY)) {

					case 1:
					case 2:
					case 3:
					case 4:
					case 29:
						if (overlaps(left, top, width, height, 
								x*16, tileTopY*16, 
								16, 16)) {
							flags |= 1;
						}
						
						break;
					// Passable tiles
					default:
						break;
					}
				}
			}

			// Move below the ceiling tile
			if ((flags & 1) != 0) {
				// Example: top 35 gives 35 % 16 = 3, so top becomes 48, the start of the next tile
				// row.
				top += (16 - top % 16);
			}
		}

		// Horizontal movement
		left = left + mover.speed;

		tileLeftX = left / 16;

		if (tileLeftX >= tiles.getColumns()) {
			tileLeftX = tiles.getColumns() - 1;
			flags |= 8;
		} else if (tileLeftX < 0) {
			tileLeftX = 0;
			flags |= 4;
		}

		tileTopY = top / 16;

		if (tileTopY >= tiles.getRows()) {
			tileTopY = tiles.getRows() - 1;
			flags |= 2;
		} else if (tileTopY < 0) {
			tileTopY = 0;
			flags |= 1;
		}

		int tileBottomY = (top + height) / 16;

		if (tileBottomY >= tiles.getRows()) {
			tileBottomY = tiles.getRows() - 1;
			flags |= 2;
		}
		else if (tileBottomY < 0) {
			tileBottomY = 0;
			flags |= 1;
		}
			
		// Test hit detection only if we are moving right
		if (mover.speed > 0) {

			tileRightX = (left + width) / 16;
			
			if (tileRightX >= tiles.getColumns()) {
				tileRightX = tiles.getColumns() - 1;
				flags |= 8;
			} else if (tileRightX < 0) {
				tileRightX = 0;
				flags |= 4;
			}

			// Intersect right tiles
			for (int y = tileTopY; y <= tileBottomY
					&& (flags & 8) == 0; y++) {
				if (tiles.getCell(tileRightX, y) >= 0) {
					
					switch (tiles.getCell(tileRightX, y)) {

					// Only tiles 1 and 29 block sideways. The other ground and ceiling tiles can
					// be walked into from the side.
					case 1:
					case 29:
						if (overlaps(left, top, width, height, 
								tileRightX*16, y*16, 
								16, 16)) {
							flags |= 8;
						}
						
						break;
					// Passable tiles
					default:
						break;
					}

				}
			}
		}
		else if (mover.speed < 0) {

			// Test left side collision only if we are moving left
			for (int y = tileTopY; y <= tileBottomY
					&& (flags & 4) == 0; y++) {
				if (tiles.getCell(tileLeftX, y) >= 0) {
					
					switch (tiles.getCell(tileLeftX, y)) {

					case 1:
					case 29:
						if (overlaps(left, top, width, height, 
								tileLeftX*16, y*16, 
								16, 16)) {
							flags |= 4;
						}
						
						break;
					// Passable tiles
					default:
						break;
					}
				}
			}
		}

		// Lit obstructors are tested against the box after vertical correction and horizontal
		// movement.
		int result = collideObstructors(mover, flags, left, top, width, height);

		mover.onInteract(result);
		return result;
	}

	/**
	 * Checks whether the tile is solid for the given collision flags
	 * (1 top, 2 bottom, 4 left, 8 right).
	 */
	public final boolean isSolid(int tileX, int tileY, int direction) {
		
		// Tiles outside the map count as solid
		boolean collision = tileX < 0 || tileY < 0
				|| tileX >= tiles.getColumns() || tileY >= tiles.getRows();

		// -1 marks a tile outside the map. It matches no case below, and collision is already
		// true.
		int tile = collision ? -1 : tiles.getCell(tileX, tileY);
		
		// Collides with bottom tiles if specified
		if (!collision && (direction & 2) != 0) {
			switch (tile) {
			case 1:
			case 3:
			case 2:
			case 4:
			
			case 13:
			case 11:
			case 14:
			case 12:
				collision = true;
				break;
			}
		}

		// Collides with top tiles only if specified
		if (!collision && (direction & 1) != 0) {
			switch (tile) {
			case 1:
			case 29:
			case 3:
			case 2:
			case 4:
				collision = true;
				break;
			}
		}

		// Collides with side tiles only if specified
		if (!collision && ((direction & 8) != 0 || (direction & 4) != 0)) 
		{
			switch (tile) {
			case 1:
			case 29:
				collision = true;
				break;
			}
		}
		
		return collision;
	}

	/**
	 * Checks the moved hit box against the lit entities of the obstructors list.
	 * On the first overlap or sprite collision the entity is notified, and
	 * for an overlap the side flag of the moving direction is added.
	 * 
	 * @param mover the moving sprite
	 * @param flags the collision flags found so far
	 * @param left left edge of the hit box
	 * @param top top edge of the hit box
	 * @param width width of the hit box
	 * @param height height of the hit box
	 * 
	 * @return the collision flags
	 */
	private int collideObstructors(MovableSprite mover, int flags, int left,
			int top, int width, int height) 
	{
		for (int i = 0; i < obstructors.size; i++) {
			
				// Every entry in the obstructors list must be a LightObstructor, or this cast throws
				// ClassCastException.
				LightObstructor obstructor = (LightObstructor) obstructors.get(i);

				if(obstructor.lit) {
					
					// Check collision
					boolean overlap = overlaps(left, top, width,
							height, obstructor.getLeft(), 
							obstructor.getTop(), obstructor.width, obstructor.height);
					
					// The mover has overlapped the entity
					if (overlap) {
						// At speed 0 an overlap adds no side flag, but the obstructor is still
						// notified below.
						if (mover.speed > 0) {
							flags |= 8;
						}
						else if (mover.speed < 0) {
							flags |= 4;
						}
					} 
					
					// Only the first lit obstructor that is hit is notified. The rest are not
					// checked.
					if (overlap || mover.sprite.collidesWith(obstructor.sprite, false)) {
						obstructor.onCollide(mover);
						return flags;
					}
				}
		}

		return flags;
	}

	/**
	 * Returns the visible obstructor whose position lies on the given tile.
	 */
	public final LightObstructor findObstructorAt(int tileX, int tileY) {
		int size = obstructors.size;
		LightObstructor result = null;
		
		for (int i = 0; i < size; i++) {
			LightObstructor obstructor = ((LightObstructor) obstructors.get(i));
			// The match uses the tile containing the entity's position, not its sprite bounds. The
			// first visible match wins.
			if (tileX == toTileX(obstructor.x) && tileY == toTileY(obstructor.y) && obstructor.visible) {
				result = obstructor;
				break;
			}
		}
		
		return result;		
	}

	/**
	 * Returns the visible lamp whose position lies on the given tile.
	 */
	public final Lamp findLampAt(int tileX, int tileY) {
		int size = lamps.size;
		Lamp result = null;
		
		for (int i = 0; i < size; i++) {
			Lamp lamp = ((Lamp) lamps.get(i));
			
			if (tileX == toTileX(lamp.x) && tileY == toTileY(lamp.y) && lamp.visible) {
				result = lamp;
				break;
			}
		}

		return result;
	}

	/**
	 * Classifies the tile the sprite moves into.
	 * 
	 * @return the slope type, 0 if none or outside the map
	 */
	public final int getSlopeType(MovableSprite player) {
		int type = 0;

		// This uses the sprite position, not the hit box edges used by resolveMovement().
		int x = (player.x + player.speed) / 16;
		int y = (player.y + player.offsetY) / 16;

		if (x >= 0 && x < tiles.getColumns() && y >= 0 && y < tiles.getRows()) {

			int tile = tiles.getCell(x, y);

			switch (tile) {
			case 5:
			case 13:
				type = 4;
				break;

			case 9:
			case 11:
				type = 3;
				break;

			case 6:
			case 14:
				type = 2;
				break;

			case 10:
			case 12:
				type = 1;
				break;

			case 8:
				// Check the diagonal neighbours on the left
				int tile1 = tiles.getCell(x - 1, y + 1);
				int tile2 = tiles.getCell(x - 1, y - 1);

				if (tile1 == 5 || tile1 == 13) {
					type = 5;
				}
				else if (tile2 == 10 || tile2 == 12) {
					type = 6;
				}
				break;

			case 7:
				// Check the diagonal neighbours on the right
				tile1 = tiles.getCell(x + 1, y + 1);
				tile2 = tiles.getCell(x + 1, y - 1);

				if (tile1 == 6 || tile1 == 14) {
					type = 7;
				}
				else if (tile2 == 9 || tile2 == 11) {
					type = 8;
				}
				break;

			default:
				break;
			}
		}

		return type;
	}

	/**
	 * 2D collision check between two axis-aligned bounding boxes
	 */
	public static final boolean overlaps(int left1, int top1, int width1, int height1, 
										 int left2, int top2, int width2, int height2) {
		// The comparisons are strict, so touching edges count as overlap. Example: left2 = 0,
		// width2 = 16, left1 = 16 returns true.
		if (left1 > left2 + width2) {
			return false; // R1 is right from R2
		}

		if (left1 + width1 < left2) {
			return false; // R1 is left from R2
		}

		if (top1 > top2 + height2) {
			return false; // R1 is below R2
		}

		if (top1 + height1 < top2) {
			return false; // R1 is above R2
		}
		
		return true;
	}

	/**
	 * Hides the visible lamp at the given pixel position, unless its kind
	 * is 19 or 20.
	 * 
	 * @param x horizontal pixel position
	 * @param y vertical pixel position
	 * 
	 * @return the hidden lamp, or null
	 */
	public final Lamp pickUpLamp(int x, int y) {
		// Both arguments are pixel positions and are converted to tiles here.
		Lamp lamp = findLampAt(toTileX(x), toTileY(y));
		
		// Lamps of kind 19 and 20 are never released.
		if (lamp != null && lamp.kind != 19 && lamp.kind != 20) {
			
			lamp.setVisible(false);
			lightPath.checkTurn(lamp);
			return lamp;
		}
		
		return null;
	}

	/**
	 * Places the given entity on the tile at the given pixel position, if the
	 * tile below is terrain and no visible lamp occupies the tile.
	 * 
	 * @param x horizontal pixel position
	 * @param y vertical pixel position
	 * @param lamp the entity to place, may be null
	 * 
	 * @return whether the position is valid for placement
	 */
	public final boolean placeLamp(int x, int y, Lamp lamp) {
		boolean placed = true;

		int tileY = toTileY(y);

		int tileX = toTileX(x);

		int tile = tiles.getCell(tileX, tileY + 1);

		// Check for terrain at one below the currently selected location
		switch (tile) {
			case 1:
			case 3:
			case 2:
			case 4:
			case 13:
			case 11:
			case 14:
			case 12:
				break;
			
			default:
				placed = false;
		}

		// Do not place on an occupied tile
		tile = tiles.getCell(tileX, tileY);
		// A placement is valid only if there is ground below and no visible lamp on the tile.
		placed &= findLampAt(tileX, tileY) == null;
		
		// With a null lamp, the call only tests whether the tile is valid.
		if (placed && lamp != null) {
			placeAt(tileX, tileY, lamp);
			lamp.setVisible(true);
			lightPath.checkTurn(lamp);
		}
		
		return placed;
	}

	/**
	 * World-to-tile coordinate conversion for X-axis
	 * 
	 * @param worldX world-based horizontal coordinate
	 * @return horizontal tile coordinate
	 */
	public static final int toTileX(int worldX) {
		// Division truncates toward zero, so -8 gives 0, not -1.
		return (worldX / 16);
	}

	/**
	 * World-to-tile coordinate conversion for Y-axis
	 * 
	 * @param worldY world-based vertical coordinate
	 * @return vertical tile coordinate
	 */
	public static final int toTileY(int worldY) {
		return (worldY / 16);
	}
}
