/*
 * Phone.start shows state 12, a ResultScreen in mode 0, and a key such as 5 opens the main menu,
 * state 0, whose CarouselMenu is in mode 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTitleScreenAndAnyKeyOpensMainMenu() throws Exception {
		Phone.start();

		assertEquals(12, Phone.state());
		assertTrue(Phone.screen() instanceof ResultScreen);
		assertEquals(0, Phone.get(Phone.screen(), "mode"));

		Phone.key('5');
		Phone.waitFor(() -> Phone.state() == 0);
		assertEquals(0, ((CarouselMenu) Phone.screen()).mode);
	}
}
