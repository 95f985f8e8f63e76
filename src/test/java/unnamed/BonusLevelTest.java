/*
 * Plays a new game from an empty save through the bonus level, running the frames from the test
 * once the loop is taken over. It pages through the movie's texts with FIRE, walks the player to
 * take the key and reach the exit, and checks that the instructions of level 1 open and that level
 * 1 now has a best score of 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusLevelTest {

	/**
	 * Input flag bits that Phone.frame ORs into GameView.inputFlags for one frame.
	 */
	private static final int LEFT = 4, RIGHT = 0x20, DOWN = 0x40, FIRE = 0x100;

	private Level level;

	private int column() {
		return Level2.toTileX(level.player.x);
	}

	/** Runs frames with no keys but FIRE to page on through the texts, until the condition holds. */
	private void readUntil(int most, java.util.function.BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("not reached in " + most + " frames", i < most);
			// FIRE goes in on every 12th frame and only while the level is in state 1; all other
			// frames run with no input.
			Phone.frame(level.state == 1 && i % 12 == 0 ? FIRE : 0);
			// Read again each frame because the end of the movie puts a new Level in place, as the
			// assertNotSame below checks.
			level = Level.getInstance();
		}
	}

	@Test
	public void theMovieShowsTheStoryThenThePlayerFinishesTheLevelAndLevelOneOpens() throws Exception {
		Phone.mainMenu();
		GameSave.getInstance().deleteData();
		Phone.choose(0);
		Phone.waitFor(() -> Phone.state() == 1);
		Phone.takeOver();
		level = Level.getInstance();
		Level movie = level;
		assertTrue(Phone.view.moviePlaying);

		readUntil(60, () -> level.state == 1);
		assertEquals(0, Phone.get(level, "scriptIndex"));
		readUntil(200, () -> (Boolean) Phone.get(level, "hasKey"));
		assertEquals(2, Phone.get(level, "scriptIndex"));
		readUntil(100, () -> (Integer) Phone.get(level, "phase") == 4);
		assertNotSame(movie, level);
		assertEquals(false, Phone.view.moviePlaying);
		assertEquals(0, level.level);

		Phone.until(RIGHT, 40, () -> column() >= 18);
		Phone.frames(3, 0);
		// Pressing DOWN at column 18 must leave the player with a target.
		Phone.frame(DOWN);
		Phone.frame(0);
		assertNotNull(level.player.target);
		Phone.until(LEFT, 40, () -> level.player.x <= 32);
		Phone.frames(3, 0);
		Phone.frame(FIRE);
		Phone.frame(0);
		assertTrue((Boolean) Phone.get(level, "hasKey"));
		Phone.until(FIRE, 40, () -> level.state == 0);

		Phone.until(RIGHT, 20, () -> level.player.x >= 104);
		Phone.frames(3, 0);
		Phone.frame(FIRE);
		// State 7 is the instructions screen; its levelId of 1 shows that level 1 comes next.
		readUntil(100, () -> Phone.state() == 7);
		assertEquals(1, Phone.get(Phone.screen(), "levelId"));
		// A best score of 0, unlike the -1 of a locked level, marks level 1 as open.
		assertEquals(0, Level.getBestScores()[1]);
	}
}
