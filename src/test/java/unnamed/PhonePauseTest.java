/*
 * Checks how the MIDlet handles a pause from the platform. Each test opens a screen through Phone,
 * then calls pauseApp and startApp on the MIDletAccess taken from MIDletBridge, and checks the
 * screen state and the loop count that follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.ixrodex.j2me.vamp.MIDletController;

public class PhonePauseTest {

	private MIDletAccess midlet;

	@Before
	public void start() throws Exception {
		Phone.start();
		Level.initScores();
		midlet = MIDletBridge.getMIDletAccess(MIDletController.getInstance());
	}

	@Test
	public void pauseOutsideALevelShowsTheMainMenuAndResumesWithOneLoop() throws Exception {
		Phone.open(6, 1);
		midlet.pauseApp();
		Phone.waitFor(() -> Phone.state() == 0);
		midlet.startApp();
		Phone.pause(200);
		// After startApp the loop count must still be 1, so resuming does not add a second loop.
		assertEquals(1, Phone.loops());
		assertEquals(0, Phone.state());
	}

	@Test
	public void pauseInALevelShowsThePauseMenuAndResumesTheLevel() throws Exception {
		Phone.view.storyMode = 0;
		Phone.open(1, 1);
		Level level = Level.getInstance();
		assertEquals(0, level.state);
		midlet.pauseApp();
		Phone.waitFor(() -> Phone.state() == 11);
		// Inside a level, pausing sets level state 5. Entry 0 of the pause menu returns Phone to
		// state 1 and the level to state 0.
		assertEquals(5, level.state);
		midlet.startApp();
		assertEquals(1, Phone.loops());

		Phone.choose(0);
		Phone.waitFor(() -> Phone.state() == 1);
		assertEquals(0, level.state);
	}
}
