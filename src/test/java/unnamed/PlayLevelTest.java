/*
 * Plays levels frame by frame through Phone with key bit masks and checks the rules of play: the
 * lamp and the light path, the key, the clock and deadline, death, leaving the map, looking around
 * and the score. Each test starts through play, which clears the save, fixes the seed at 1, sets
 * difficulty and story mode, then goes through state 6 into state 1 for the level, leaving
 * Level.getInstance on the level under test. fetchLamp and placeLamp follow a fixed route on level
 * 1 and must run in that order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Plays level 1 frame by frame under the test's keys, on the shipped level file. */
public class PlayLevelTest {

	/**
	 * Bits combine with | to press several keys in one frame, as RIGHT | UP does.
	 */
	private static final int LEFT = 4, RIGHT = 0x20, UP = 2, DOWN = 0x40, FIRE = 0x100, LOOK = 0x8000;

	private Level level;

	/** Opens a level as the world map does, in the given difficulty and game (1 story, 0 quick). */
	private void play(int id, int mode, int story) throws Exception {
		Phone.start();
		if (Phone.loops() > 0) {
			Phone.takeOver();
		}
		// Clearing the save first keeps best scores and progress from an earlier test out of this
		// one.
		GameSave.getInstance().deleteData();
		// Seed 1 makes each run repeat the same random choices, which the exact tick and column
		// counts depend on.
		Assets.random.setSeed(1);
		GameSave.getInstance().difficulty = mode;
		Phone.view.storyMode = story;
		// Each state change is followed by one empty frame, which the state assertions rely on.
		Phone.view.changeState(6, 1);
		Phone.frame(0);
		Phone.view.changeState(1, id);
		Phone.frame(0);
		level = Level.getInstance();
	}

	private int column() {
		return Level2.toTileX(level.player.x);
	}

	private boolean hasKey() {
		return (Boolean) Phone.get(level, "hasKey");
	}

	/** Runs up the slope with a jump and picks up the lamp on the ledge at column 19. */
	private void fetchLamp() {
		Phone.until(RIGHT, 30, () -> column() >= 10);
		// One frame of RIGHT with UP jumps onto the slope at column 10.
		Phone.frame(RIGHT | UP);
		Phone.until(RIGHT, 30, () -> column() >= 19);
		Phone.frames(3, 0);
		// The player must stand on row 7 of the ledge before DOWN picks up the lamp.
		assertEquals(7, Level2.toTileY(level.player.y));
		Phone.frame(DOWN);
		Phone.frames(2, 0);
	}

	/** Carries the lamp back down to column 10, under the light, and puts it down. */
	private void placeLamp() {
		// Stopping at x 176 puts the player in column 10, under the light, as the assertion
		// checks.
		Phone.until(LEFT, 40, () -> level.player.x <= 176);
		Phone.frames(3, 0);
		assertEquals(10, column());
		Phone.frame(FIRE);
		Phone.frame(0);
	}

	@Test
	public void levelOneFromItsStoryToTheResultsAndTheNextLevel() throws Exception {
		play(1, 1, 1);
		assertEquals(1, level.state);
		// In story mode the level opens in state 1, and FIRE is held until play starts in state 0.
		Phone.until(FIRE, 40, () -> level.state == 0);

		fetchLamp();
		assertNotNull(level.player.target);
		placeLamp();
		assertNull(level.player.target);
		assertTrue(hasKey());
		assertEquals(1, level.state);
		Phone.until(FIRE, 40, () -> level.state == 0);

		// At x 56, FIRE makes the companion busy, and held FIRE then leads to state 3, the
		// results.
		Phone.until(LEFT, 40, () -> level.player.x <= 56);
		Phone.frames(3, 0);
		Phone.frame(FIRE);
		Phone.until(0, 20, () -> level.companion.isBusy());
		Phone.until(FIRE, 300, () -> level.state == 3);
		// The bonus is a tenth of the ticks left before the deadline: 6000 with 1000 spent gives
		// 500.
		int bonus = (int) (level.deadline - level.elapsedTicks) / 10;
		assertEquals(200 + bonus, Level.getBestScores()[1]);
		assertEquals(0, Level.getBestScores()[2]);

		Phone.frame(FIRE);
		Phone.frames(2, 0);
		// FIRE on the results opens state 7, the instructions, now for level 2.
		assertEquals(7, Phone.state());
		assertEquals(2, Phone.get(Phone.screen(), "levelId"));

		int[] saved = new int[10];
		// The saved progress holds the same best scores as Level, so the result reached the save.
		GameSave.loadProgress(saved, new int[10], null);
		assertEquals(200 + bonus, saved[1]);
		assertEquals(0, saved[2]);
	}

	@Test
	public void wallsStopThePlayerWhoWalksUnderTheSlope() throws Exception {
		play(1, 0, 0);
		// However long RIGHT is held, the walls stop the player in column 17 on row 11.
		Phone.until(RIGHT, 40, () -> column() >= 16);
		Phone.frames(10, RIGHT);
		assertEquals(17, column());
		assertEquals(11, Level2.toTileY(level.player.y));
	}

	@Test
	public void theLightTurnsOnAPlacedLampAndStopsOnTheFloorWithoutIt() throws Exception {
		play(1, 0, 0);
		PathTrail light = level.tileMap.lightPath;
		// The light path has 2 entries before the lamp is placed. It has 3 once the lamp sits in
		// column 10, which also gives the key.
		assertEquals(2, Phone.get(light, "pathLength"));
		assertFalse(hasKey());

		fetchLamp();
		// placeLamp returns false for a spot 32 above the player, so the lamp stays held.
		assertFalse(level.tileMap.placeLamp(level.player.x, level.player.y - 32, null));
		placeLamp();
		assertEquals(3, Phone.get(light, "pathLength"));
		assertTrue(hasKey());
		Phone.until(FIRE, 40, () -> level.state == 0);

		// With the lamp down, placeLamp fails on the player's spot and pickUpLamp at column 3
		// finds nothing. DOWN then takes the lamp back, and the path and key are lost again.
		assertFalse(level.tileMap.placeLamp(level.player.x, level.player.y, null));
		assertNull(level.tileMap.pickUpLamp(level.tileMap.toWorldX(3), level.player.y));
		Phone.frame(DOWN);
		Phone.frames(2, 0);
		assertNotNull(level.player.target);
		assertEquals(2, Phone.get(light, "pathLength"));
		assertFalse(hasKey());
	}

	@Test
	public void theClockRunsOnlyInTimedModesAndTheCompanionHuntsAfterTheDeadline() throws Exception {
		play(1, 0, 0);
		// In difficulty 0 the deadline is -1 and elapsedTicks stays at 0.
		assertEquals(-1, level.deadline);
		Phone.frames(5, 0);
		assertEquals(0, level.elapsedTicks);

		play(1, 2, 0);
		assertEquals(6000, level.deadline);
		// After setTimers(10), 31 ticks lead to state 1 in stage 3, with the companion busy and
		// the bonus lamp on frame 1.
		level.setTimers(10);
		Phone.until(0, 40, () -> level.state == 1);
		assertEquals(31, level.elapsedTicks);
		assertEquals(3, Phone.get(level, "stage"));
		assertTrue(level.companion.isBusy());
		assertEquals(1, ((Lamp) Phone.get(level, "bonusObject")).frame);

		Phone.until(FIRE, 40, () -> level.state == 0);
		// Once play resumes, the companion hunts the player until death, state 2 with health 0.
		Phone.until(0, 600, () -> level.state == 2);
		assertEquals(0, level.player.health);
	}

	@Test
	public void deathWaitsForFireThenLeavesToTheWorldMap() throws Exception {
		play(1, 1, 0);
		// With health cut to 10, walking right ends in state 2. FIRE then leaves for Phone state
		// 2.
		level.player.health = 10;
		Phone.until(RIGHT, 60, () -> level.state == 2);
		assertEquals(0, level.player.health);
		Phone.frame(FIRE);
		Phone.frames(2, 0);
		assertEquals(2, Phone.state());
	}

	@Test
	public void leavingTheMapOffersToRetryOrToGoBackToTheStart() throws Exception {
		play(2, 1, 0);
		// Walking left off level 2 opens state 13. FIRE on the first entry returns to column 1
		// with no retry counted. DOWN then FIRE also returns to column 1 and counts one retry.
		Phone.until(LEFT, 10, () -> Phone.state() == 13);
		Phone.action(Phone.FIRE);
		Phone.frame(0);
		assertEquals(1, Phone.state());
		assertEquals(1, column());
		assertEquals(0, level.retries);

		Phone.until(LEFT, 10, () -> Phone.state() == 13);
		Phone.action(Phone.DOWN);
		Phone.action(Phone.FIRE);
		Phone.frame(0);
		assertEquals(1, Phone.state());
		assertEquals(1, column());
		assertEquals(1, level.retries);
	}

	@Test
	public void theLeftSoftKeyLooksAroundAndReturnsToPlay() throws Exception {
		play(1, 0, 0);
		int viewX = (Integer) Phone.get(level, "viewX");
		// LOOK enters state 4. Five frames of RIGHT then move viewX by 50 while the player stays
		// in column 1, and LOOK again restores play and the view.
		Phone.frame(LOOK);
		assertEquals(4, level.state);
		Phone.frames(5, RIGHT);
		assertEquals(viewX + 50, Phone.get(level, "viewX"));
		assertEquals(1, column());
		Phone.frame(LOOK);
		assertEquals(0, level.state);
		assertEquals(viewX, Phone.get(level, "viewX"));
	}

	@Test
	public void scoreAddsTheTimeBonusAndTheRetryPenaltyPerMode() throws Exception {
		play(1, 2, 0);
		level.elapsedTicks = 4500;
		level.retries = 2;
		level.onItemCollected(level.companion);
		assertEquals(3, level.state);
		// In difficulty 2, 4500 ticks spent and 2 retries score 2 * 200 + 100 - 100. In difficulty
		// 0 the same inputs score a flat 200.
		assertEquals(2 * 200 + 100 - 100, Level.getBestScores()[1]);
		assertEquals(0, Level.getBestScores()[2]);

		play(1, 0, 0);
		level.elapsedTicks = 4500;
		level.retries = 2;
		level.onItemCollected(level.companion);
		assertEquals(200, Level.getBestScores()[1]);
	}
}
