/*
 * Tests the pause menu, state 11, on level 1 with an empty save: -22 and -23 open it, Resume goes
 * on with the same Level in state 0, Restart loads a new Level, sound options and help go back to
 * it, and Quit returns to the main menu with no level loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class PauseMenuTest {

	private Level level;

	@Before
	public void playLevelOne() throws Exception {
		Phone.start();
		// The save is erased and story mode set to 0 so that every test starts from the same
		// progress.
		GameSave.getInstance().deleteData();
		Phone.view.storyMode = 0;
		Phone.open(1, 1);
		level = Level.getInstance();
	}

	@Test
	public void rightSoftKeyPausesAndResumeGoesOnWithTheSameLevel() {
		// A key pressed while the loop clears its input flags is lost, as on a phone: press again.
		for (int i = 0; i < 5 && level.state != 5; i++) {
			Phone.key(-22);
		}
		Phone.waitFor(() -> Phone.state() == 11);
		// While paused the level is in state 5.
		assertEquals(5, level.state);
		Phone.choose(0);
		Phone.waitFor(() -> Phone.state() == 1);
		assertSame(level, Level.getInstance());
		assertEquals(0, level.state);
	}

	@Test
	public void restartLoadsTheLevelAgain() {
		Phone.key(-23);
		Phone.waitFor(() -> Phone.state() == 11);
		Phone.choose(1);
		// Waits for a new Level, since the state is 1 again both before and after the restart.
		Phone.waitFor(() -> Phone.state() == 1 && Level.getInstance() != level);
		assertNotSame(level, Level.getInstance());
		assertEquals(1, Level.getInstance().level);
		assertEquals(0, Level.getInstance().state);
	}

	@Test
	public void soundOptionsAndHelpGoBackToThePauseMenuAndQuitLeavesTheLevel() {
		Phone.key(-23);
		Phone.waitFor(() -> Phone.state() == 11);
		Phone.choose(2);
		Phone.waitFor(() -> Phone.state() == 9);
		// The sound options are a CarouselMenu in mode 3, state 9.
		assertEquals(3, ((CarouselMenu) Phone.screen()).mode);
		Phone.key(-21);
		Phone.waitFor(() -> Phone.state() == 11);

		Phone.choose(3);
		// Help opens as state 5, and -21 goes back to the pause menu.
		Phone.waitFor(() -> Phone.state() == 5);
		Phone.key(-21);
		Phone.waitFor(() -> Phone.state() == 11);

		Phone.choose(4);
		Phone.waitFor(() -> Phone.state() == 0);
		// Quitting unloads the level.
		assertFalse(Level.isLoaded());
	}
}
