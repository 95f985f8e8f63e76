package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Path of grid points traced from a start point, turning on mirror items, stopping on walls, lit
 * obstructors or a target item, and painted as a trail of 16 pixel tiles.
 */
public final class PathTrail {
	
	/**
	 * Array of points coordinates composing complete path.
	 * 0 - x
	 * 1 - y
	 */
	// Dynamically sized
	private int[][] path = new int[32][3];

	/** Direction to walk from the pending node */
	private int direction;
	
	/** Index of the pending path node, -1 if none */
	private int index;

	/** Path length */
	private int pathLength;

	/** Path trail sprites */
	private Sprite horiz, vert, topEdge, bottomEdge;

	/** Object to which path trail belongs */
	private Level2 map;


	/////////////////////////////////////////////////////////////////////


	public PathTrail(Level2 map) {

		Image img = Assets.loadImage(42);

		horiz = new Sprite(img, 16, 13);
		vert = new Sprite(img, 16, 13);
		vert.setTransform(Sprite.TRANS_MIRROR_ROT270);

		topEdge = new Sprite(img, 16, 13);
		topEdge.setFrame(1);
		topEdge.defineReferencePixel(7, 8);

		bottomEdge = new Sprite(img, 16, 13);
		bottomEdge.setFrame(1);
		bottomEdge.defineReferencePixel(7, 8);
		bottomEdge.setTransform(Sprite.TRANS_MIRROR_ROT180);

		this.map = map;
	}

	
	///////////////////////////////////////////////////////////////////////


	/**
	 * @param x
	 * @param y
	 */
		public final void start (int x, int y) {
			
			path[0][0] = x;
			// The first node is one row below the start point, and the walk begins heading south.
			path[0][1] = y + 1;
			
			setPending(1, 0); // 1 - south
		}

	/**
	 * @param item
	 */
	public final void checkTurn (ItemHandler item) {
		
		// Map position to column and row index:
		final int col = Level2.toTileX(item.x);
		// Rows are compared one above the item's row, the same offset walkPath uses when it looks
		// up entities and obstructors at turnY + 1.
		final int row = Level2.toTileY(item.y) - 1; // the row above the item
		
		// All segments are checked; every match calls setPending, and a second match while one is
		// pending forces a full recompute.
		for (int i = 0; i < pathLength - 1; ++i) {
			int segment = -1, segmentDir = 1;
			
			if(path[i][1] == row && row == path[i + 1][1]) { // Horizontal segment
				if(path[i][0] <= col && path[i + 1][0] >= col) { // turn east
					segmentDir = 3;
					segment = i;
				}
				else if(path[i][0] >= col && path[i + 1][0] <= col) { // turn west
					segmentDir = 2;
					segment = i;
				}
			}
			else if(path[i][0] == col && col == path[i + 1][0]) { // Vertical segment
				if(path[i][1] <= row && path[i + 1][1] >= row) { // turn south
					segmentDir = 1;
					segment = i;
				}
				else if(path[i][1] >= row && path[i + 1][1] <= row) { // turn north
					segmentDir = 0;
					segment = i;
				}
				
			}
			
			if(-1 != segment) {
				setPending(segmentDir, segment);
			}
			
		}
	}

	/**
	 * Recomputes the path from the pending node, if there is one.
	 */
	public final void flushPending() {
		// index -1 means nothing to recompute.
		if(index != -1) {
			walkPath(direction, index);
			index = -1;
		}
	}
	
	public final void paint (Graphics g) {
		
		int prevEdge = 0;
		for (int i = 0; i < pathLength - 1; ++i) {
			
			// prevEdge tracks the direction of the previous segment (0 down, 1 up, 2 east, 3 west)
			// to pick the corner sprite at the joint.
			if(path[i][1] == path[i + 1][1]) { // Horizontal segment
				if(path[i][0] < path[i + 1][0]) {
					if (0 == prevEdge) paintSprite(topEdge, g, path[i][0], path[i][1]);
					else if(1 == prevEdge) paintSprite(bottomEdge, g, path[i][0], path[i][1]);
					
					paintHorizontal(g, path[i][1], path[i][0] + 1, path[i + 1][0] - 1);
					prevEdge = 2;
				} else {
					paintHorizontal(g, path[i][1], path[i + 1][0] + 1, path[i][0] - 1);
					prevEdge = 3;
				}
			} else { // up/down
				if(path[i][1] < path[i + 1][1]) { // down
					if (3 == prevEdge) paintSprite(bottomEdge, g, path[i][0], path[i][1]);
					paintVertical(g, path[i][0], path[i][1] + 1, path[i + 1][1] - 1);
					prevEdge = 0;
				} else { // up
					if (3 == prevEdge) paintSprite(topEdge, g, path[i][0], path[i][1]);
					paintVertical(g, path[i][0], path[i + 1][1] + 1, path[i][1] - 1);
					prevEdge = 1;
				}
				
			}
			
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////
	/////	Private task/calc methods
	///////////////////////////////////////////////////////////////////////
	
	private final void setPending (int direction, int index) {
		// A second request while one is pending recomputes the whole path from the start
		if(this.index >= 0) {
			this.direction = 1;
			this.index = 0;
			return;
		}
		
		this.direction = direction;
		this.index = index; // index of the path node
	}

	/**
	 * Adds a point to the path, growing the inner array when needed.
	 * @param x
	 * @param y
	 */
	private final void addPoint (int x, int y) {
		// Grows the point table by 32 rows when it is full, keeping existing rows.
		if(++pathLength > path.length) { // We need a bigger array of points.
			int[][] points = new int[path.length + 32][3];
			System.arraycopy(path, 0, points, 0, path.length);
			path = points;
		}
		path[pathLength - 1][0] = x;
		path[pathLength - 1][1] = y;
	}
	
	private final void walkPath (int dir, int idx) {
		boolean walk = true;
		
		// Cut the path after the turn point
		pathLength = idx + 1;
		int turnX = path[idx][0];
		int turnY = path[idx][1];
		int tileID;
		while(walk) {
			switch (dir) {
			case 0: // NORTH
				turnY--;
				break;
				
			case 1: // SOUTH
				turnY++;
				break;
				
			case 2: // WEST
				turnX--;
				break;
				
			case 3: // EAST
				turnX++;
				break;
			default:
				break;
			}
		
	  		tileID = map.tiles.getCell(turnX, turnY);
			// Tile ids 1 and 29 stop the walk; the point is added and the key flag cleared.
			if(tileID == 1 || tileID == 29) {
				addPoint(turnX, turnY);
				walk = false;
				Level.getInstance().setHasKey(false);
				break;
			}
			
			LightObstructor obstructor = map.findObstructorAt(turnX, turnY + 1);
			// A lit obstructor ends the walk, but the entity check below still runs for that cell.
			if(obstructor != null && obstructor.lit) {
				addPoint(turnX, turnY);
				Level.getInstance().setHasKey(false);
				walk = false;
			}

			// Add and turn direction:
			Entity obj = map.findLampAt(turnX, turnY + 1);
			if(obj != null) {
				switch (obj.kind) {
				// Kind 16 turns north to east, south to west, and so on; kind 17 turns the other
				// way.
				case 16:
					// add a corner and change direction
					addPoint(turnX, turnY);
					switch (dir) {
					
					case 0: // NORTH
						dir = 3;
						break;

					case 1: // SOUTH
						dir = 2;
						break;

					case 2: // WEST
						dir = 1;
						break;

					case 3: // EAST
						dir = 0;
						break;

					default:
						break;
					}

					break;
				case 17:
					// add a corner and change direction
					addPoint(turnX, turnY);
					switch (dir) {

					case 0: // NORTH
						dir = 2;
						break;

					case 1: // SOUTH
						dir = 3;
						break;

					case 2: // WEST
						dir = 0;
						break;

					case 3: // EAST
						dir = 1;
						break;

					default:
						break;
					}
					break;
				case 20:
					addPoint(turnX, turnY);
					walk = false;
					// Reaching kind 20 ends the walk and sets the key flag.
					Level.getInstance().setHasKey(true);
					break;
				default:
					break;
				}
			}
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////
	/////	Graphics
	///////////////////////////////////////////////////////////////////////
	
	private final void paintSprite (Sprite edge, Graphics g, int x, int y) {
		// Centers the corner sprite's reference pixel on a 16 pixel cell, matching
		// defineReferencePixel(7, 8).
		int px = x * 16 + 7;
		int py = y * 16 + 8;
		
		edge.setRefPixelPosition(px, py);
		edge.paint(g);
	}
	
	private final void paintHorizontal (Graphics g, int y, int startX, int endX) {
		int px = startX * 16;
		int py = y * 16;
		int width = (endX - startX + 1) * 16;
		int height = 16;

		// The whole run is skipped when its bounding box lies outside the clip.
		if (Level2.overlaps(px, py, width, height, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight())) {
			for (int x = startX; x <= endX; x++) {
				horiz.setPosition(x * 16, py);
				horiz.paint(g);
			}
		}
	}
	
	private final void paintVertical (Graphics g, int x, int startY, int endY) {
		int px = x * 16;
		int py = startY * 16;
		int width = 16;
		int height = (endY - startY + 1) * 16;

		if (Level2.overlaps(px, py, width, height, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight())) {
			for (int y = startY; y <= endY; y++) {
				vert.setPosition(px, y * 16);
				vert.paint(g);
			}
		}
	}
}
