/*
 * Choosing item 6 of the main menu must destroy the MIDlet, clearing MIDletController's instance,
 * and end every thread that runs its game loop.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ixrodex.j2me.vamp.MIDletController;

public class ExitTest {

	@Test
	public void exitDestroysTheMIDletAndEndsItsLoop() throws Exception {
		Phone.start();
		Phone.open(0, -1);
		Phone.choose(6);

		Phone.waitFor(() -> MIDletController.getInstance() == null);
		Phone.waitFor(() -> Phone.loops() == 0);
		assertNull(MIDletController.getInstance());
	}
}
