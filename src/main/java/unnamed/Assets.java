package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Resources of the game: the image cache, resource streams, the tables indexed by entity kind and
 * the level data files.
 */
public final class Assets {

	/** Shared random number generator */
	public static final Random random = new Random();

	/**
	 * Damage dealt by touching an entity of each kind, which is also the hit power of the player's
	 * attack (kind 1) and of a shot (kind 9).
	 */
	public static final int[] damageValues = {
		0, 10, 10, 10, 10, 10, 10, 10, 15, 10, 0, 0, 0, 10, 5, 10
	};

	/** Points added to the level score when an entity of each kind is collected or beaten */
	public static final int[] itemScores = {
		0, 0, 50, 20, 20, 200, 200, 200
	};

	/** Health of a new creature of each kind */
	private static final int[] maxHealth = {
		0, 0, 10, 10, 10, 30, 30, 30, 0, 0, 10, 10, 10, 10, 10
	};

	/** Background colour of each level */
	public static final int[] backgroundColors = {
		0x101030, 0x1A1024, 0x10202A, 0x2A1010, 0x102418, 0x241A10, 0x201030, 0x0C1C24, 0x24100C, 0x180818
	};

	/** Entity kind of each object id of the level object layer, counted from 128 */
	public static final int[] objectKinds = {
		1, 2, 3, 4, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28
	};

	/** Loaded images, indexed by image id */
	private static Image[] images = new Image[74];

	/**
	 * Returns the image with the given id, loading it on first use.
	 */
	public static final Image loadImage(int id) {
		// Ids run from 0 to 73. A failed load caches null, so the next call tries to load it
		// again.
		if (images[id] == null) {
			images[id] = loadImageUncached(id);
		}
		return images[id];
	}

	public static final Image getImage(int id) {
		return loadImage(id);
	}

	/**
	 * Loads the image with the given id without keeping it in the cache.
	 * @return the image, or null if it could not be read
	 */
	public static final Image loadImageUncached(int id) {
		try {
			return Image.createImage("/images/" + id + ".png");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Drops every cached image; images still referenced elsewhere stay in memory.
	 */
	public static final void releaseImages() {
		images = new Image[images.length];
	}

	/**
	 * Opens a resource of the application JAR.
	 * @return the stream, or null if there is no such resource
	 */
	public static final InputStream openResource(String name) {
		return Assets.class.getResourceAsStream("/" + name);
	}

	/**
	 * The player's full health.
	 */
	public static final int getPlayerMaxHealth() {
		return 100;
	}

	/**
	 * The full health of a creature; the companions (kinds 5 to 7) get stronger with the
	 * difficulty mode.
	 */
	public static final int getMaxHealth(int kind, int mode) {
		if (kind >= 5 && kind <= 7) {
			// A kind 5 creature (base 30) in mode 1 gets 30 + 10 * 1 = 40.
			return maxHealth[kind] + 10 * mode;
		}
		return maxHealth[kind];
	}

	/**
	 * Level 0 is the bonus level: it plays the recorded movie and has no time limit.
	 */
	public static final boolean isBonusLevel(int levelId) {
		return levelId == 0;
	}

	/**
	 * A new game starts on the bonus level while no other level is unlocked.
	 */
	public static final boolean startsOnBonusLevel(int unlocked) {
		return unlocked <= 0;
	}

	/**
	 * After the bonus level's movie the same level is loaded again for the player.
	 */
	public static final boolean reloadsAfterMovie(int levelId) {
		return isBonusLevel(levelId);
	}

	/**
	 * The bonus level and the ending (node 10) of the world map have no score.
	 */
	public static final boolean hasNoScore(int node) {
		return isBonusLevel(node) || node == 10;
	}

	/**
	 * Reads the data file of a level: a line with the width and height in tiles, then layers 0
	 * and 1 (tiles) and 2 (objects, ids from 128), each as one line of numbers per row; 0 is an
	 * empty cell and empty lines are skipped.
	 */
	public static final void populate(int levelId, Level level) {
		try {
			// Only IOException is caught here. A read error part way leaves the level partly
			// filled.
			LineReader reader = new LineReader(new InputStreamReader(openResource("levels/" + levelId + ".txt")));
			// First row: width, then height, in tiles.
			int[] size = readRow(reader, 2);

			level.createTileMap(size[0], size[1]);

			// Layers come in file order 0, 1, 2, each as height rows of width numbers. Zero cells
			// are never passed to placeTile.
			for (int layer = 0; layer < 3; layer++) {
				for (int y = 0; y < size[1]; y++) {
					int[] row = readRow(reader, size[0]);

					for (int x = 0; x < size[0]; x++) {
						if (row[x] != 0) {
							level.placeTile(layer, x, y, row[x]);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the next non-empty line as count numbers separated by spaces.
	 */
	private static int[] readRow(LineReader reader, int count) throws IOException {
		String line;

		while ((line = reader.readLine()).trim().length() == 0);

		int[] values = new int[count];
		int pos = 0;

		for (int i = 0; i < count; i++) {
			// Only spaces separate numbers, any number of them. A line with fewer than count
			// numbers throws StringIndexOutOfBoundsException, and numbers after the count-th are
			// ignored.
			while (line.charAt(pos) == ' ') {
				pos++;
			}

			int end = line.indexOf(' ', pos);

			if (end < 0) {
				end = line.length();
			}

			values[i] = Integer.parseInt(line.substring(pos, end));
			pos = end;
		}

		return values;
	}
}
