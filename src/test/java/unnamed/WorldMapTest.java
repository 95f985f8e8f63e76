/*
 * Checks the world map screen and the score rules in Level. Before each test the scores are reset,
 * level 1's set to 0, and the map is opened as state 2 from state 0 in quick game. As a result,
 * node 1 is the highest unlocked node.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class WorldMapTest {

	private WorldMapScreen map;

	@Before
	public void openMapFromMainMenu() throws Exception {
		Phone.start();
		Level.initScores();
		Level.getBestScores()[1] = 0;
		Phone.open(0, -1);
		Phone.view.storyMode = 0;
		Phone.open(2, 0);
		map = (WorldMapScreen) Phone.screen();
	}

	private int selected() {
		return (Integer) Phone.get(map, "selected");
	}

	@Test
	public void selectionMovesOnlyOntoUnlockedNodes() {
		assertEquals(1, selected());
		Phone.action(Phone.RIGHT);
		Phone.action(Phone.LEFT);
		// Selection starts on node 1. RIGHT onto a locked node does nothing, so RIGHT then LEFT
		// lands on 0, and two RIGHTs stop at 1.
		Phone.waitFor(() -> selected() == 0);
		Phone.action(Phone.RIGHT);
		Phone.action(Phone.RIGHT);
		Phone.waitFor(() -> selected() == 1);
		assertEquals(1, (int) (Integer) Phone.get(map, "highestUnlocked"));
	}

	@Test
	public void nodeTenNeedsAScoreOnLevelNine() {
		int[] scores = Level.getBestScores();
		// With scores of 0 on levels 1 to 9, the map opens on node 9 and node 10 stays locked. A
		// score of 100 on level 9 unlocks it, and FIRE there opens state 12.
		for (int i = 1; i <= 9; i++) {
			scores[i] = 0;
		}
		Phone.open(0, -1);
		Phone.open(2, 0);
		map = (WorldMapScreen) Phone.screen();
		Phone.waitFor(() -> selected() == 9);
		Phone.action(Phone.RIGHT);
		assertEquals(9, selected());

		scores[9] = 100;
		Phone.action(Phone.RIGHT);
		Phone.waitFor(() -> selected() == 10);
		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> Phone.state() == 12);
	}

	@Test
	public void fireStartsTheLevelInQuickGame() {
		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> Phone.state() == 1);
		assertEquals(1, Level.getInstance().level);
	}

	@Test
	public void fireOpensTheInstructionsInStoryGame() {
		Phone.view.storyMode = 1;
		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> Phone.state() == 7);
		assertEquals(1, Phone.get(Phone.screen(), "levelId"));
	}

	@Test
	public void leftSoftKeyGoesBack() {
		Phone.key(-21);
		Phone.waitFor(() -> Phone.state() == 0);
	}

	@Test
	public void scoreRules() {
		int[] scores = Level.getBestScores();
		scores[1] = 800;
		scores[2] = 450;
		scores[3] = 0;
		scores[4] = 999;
		// The total is 800 + 450 + 0 = 1250, leaving out the 999 on level 4. Ranks step at 200 and
		// 750, with -1 below 200.
		assertEquals(1250, Level.totalBestScore());
		assertEquals(2, Level.rankForScore(750));
		assertEquals(1, Level.rankForScore(749));
		assertEquals(0, Level.rankForScore(200));
		assertEquals(-1, Level.rankForScore(199));
		assertEquals(4, Level.countUnlocked());
	}
}
