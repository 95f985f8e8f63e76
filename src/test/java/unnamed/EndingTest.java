/*
 * Checks the ending screen, state 12 in mode 1, and the overall rank it shows from the best scores
 * of levels 1 to 9; with no scores it shows no icon.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;

public class EndingTest {

	@Before
	public void start() throws Exception {
		Phone.start();
		Level.initScores();
	}

	@Test
	public void endingShowsTheOverallRankAndAnyKeyReturnsToTheMenu() {
		int[] scores = Level.getBestScores();
		for (int i = 1; i <= 9; i++) {
			scores[i] = 800;
		}
		Phone.open(12, 1);
		assertEquals(1, Phone.get(Phone.screen(), "mode"));
		assertEquals(3, ((Sprite) Phone.get(Phone.screen(), "icon")).getFrame());
		// Nine levels at 800 give a total of 7200.
		assertEquals(7200, Level.totalBestScore());

		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> Phone.state() == 0);
	}

	@Test
	public void overallRankScalesTheMedalsOfLevelsOneToNine() {
		int[] scores = Level.getBestScores();
		// Right after Level.initScores there is no rank, -1.
		assertEquals(-1, Level.getOverallRank());
		for (int i = 1; i <= 9; i++) {
			scores[i] = 200;
		}
		assertEquals(0, Level.getOverallRank());
		for (int i = 1; i <= 9; i++) {
			scores[i] = 400;
		}
		assertEquals(1, Level.getOverallRank());
		for (int i = 1; i <= 9; i++) {
			scores[i] = 750;
		}
		assertEquals(3, Level.getOverallRank());
		// Eight levels at 750 and one at 400 give rank 2, between the 400 and 750 cases.
		scores[9] = 400;
		assertEquals(2, Level.getOverallRank());

		Level.initScores();
		Phone.open(12, 1);
		assertNull(Phone.get(Phone.screen(), "icon"));
	}
}
