/*
 * Types each cheat code on level 1 and checks its effect: the debug modes, the timers, the reset
 * of the best scores, the deadline, full health, the key, and ending the level with a score of
 * 200.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cheats typed on the keys in play (GameView.keyPressed). */
public class CheatsTest {

	@Test
	public void cheatsTypedInPlay() throws Exception {
		Level level = Play.open(1, 18);
		Level.initScores();

		Play.type("*377*");
		assertEquals(1, Phone.get(Phone.view, "debugMode"));
		Play.type("*3778*");
		assertEquals(3, Phone.get(Phone.view, "debugMode"));
		Play.type("*8463*");
		assertTrue((Boolean) Phone.get(Phone.view, "showTimers"));
		Phone.frame(0);

		Play.type("*585*");
		// Level.initScores left the levels locked; *585* must set every best score to 0.
		for (int score : Level.getBestScores()) {
			assertEquals(0, score);
		}

		Play.type("*329*");
		assertEquals(600, level.deadline);

		Play.type("*797*");
		// *797* is seen through the player's phase reaching 5, after which health is back to 100.
		Phone.until(0, 100, () -> (Integer) Phone.get(level.player, "phase") == 5);
		assertEquals(100, level.player.health);

		Play.type("*363*");
		assertTrue((Boolean) Phone.get(level, "hasKey"));
		assertEquals(1, level.state);

		Play.type("*2677*");
		assertEquals(3, level.state);
		assertEquals(200, Play.score(level));
	}
}
