package unnamed;

import java.lang.reflect.Field;

/**
 * Test helper for play: boots the MIDlet once per JVM, ends its loop, and opens levels in quick
 * game, normal mode, with a fixed random seed (the level number unless given); the tests then run the frames with Phone.frame.
 */
final class Play {

	static final int FIRE = 0x100, DOWN = 0x40, RIGHT = 0x20, GAME_A = 0x200, GAME_B = 0x400;

	/** Opens the given level as the world map does and returns it, in play, with only slot 4. */
	static Level open(int id) throws Exception {
		return open(id, id);
	}

	static Level open(int id, long seed) throws Exception {
		if (Phone.view == null) {
			Phone.start();
			Phone.takeOver();
		}
		GameSave save = GameSave.getInstance();
		save.difficulty = 1;
		save.musicOn = false;
		save.vibrationOn = false;
		Assets.random.setSeed(seed);
		Phone.view.storyMode = 0;
		Phone.view.changeState(0, -1);
		Phone.frame(0);
		Phone.view.changeState(1, id);
		Phone.frame(0);
		Level level = Level.getInstance();
		level.player.setSlotCounts(new int[] {0, 0, 0, 0, 1});
		return level;
	}

	/** Puts an entity on a tile, as the level data does. */
	static void put(Level level, int col, int row, Entity e) {
		level.tileMap.placeAt(col, row, e);
	}

	/** The first visible entity of the given class in the level's creature list. */
	static <T> T item(Level level, Class<T> type) {
		ActorList items = (ActorList) Phone.get(level, "items");
		for (int i = 0; i < items.size; i++) {
			if (type.isInstance(items.get(i)) && items.get(i).visible) {
				return type.cast(items.get(i));
			}
		}
		return null;
	}

	static int score(Level level) {
		return (Integer) Phone.get(level, "score");
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Types a cheat, such as "*377*", on the phone's keys during play. */
	static void type(String keys) {
		for (char c : keys.toCharArray()) {
			Phone.view.keyPressed(c);
		}
		Phone.view.inputFlags = 0;
	}
}
