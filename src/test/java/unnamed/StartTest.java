package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTitleScreen() throws Exception {
		Phone.start();

		assertEquals(12, Phone.state());
		assertTrue(Phone.screen() instanceof ResultScreen);
		assertEquals(0, Phone.get(Phone.screen(), "mode"));
	}
}
