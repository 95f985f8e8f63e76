/*
 * Tests the instructions screen, state 7: FIRE pages through its three pages and then back to the
 * main menu, and -21 leaves it. Opened with a level id it leads into that level, and with id 10
 * into the ending screen in mode 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class InstructionsTest {

	@Before
	public void openMainMenu() throws Exception {
		Phone.mainMenu();
	}

	@Test
	public void fireShowsEachPageThenGoesBackToTheMenu() {
		Phone.choose(2);
		Phone.waitFor(() -> Phone.state() == 7);
		HelpScreen2 help = (HelpScreen2) Phone.screen();
		assertEquals(3, ((String[][]) Phone.get(help, "pages")).length);

		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> (Integer) Phone.get(help, "pageIndex") == 1);
		Phone.action(Phone.FIRE);
		// The second FIRE shows the third page and the third leaves.
		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> Phone.state() == 0);
	}

	@Test
	public void leftSoftKeyLeaves() {
		Phone.open(7, -1);
		Phone.key(-21);
		Phone.waitFor(() -> Phone.state() == 0);
	}

	@Test
	public void aLevelsInstructionsStartThatLevel() {
		Phone.open(7, 2);
		Phone.key(-21);
		Phone.waitFor(() -> Phone.state() == 1);
		assertEquals(2, Level.getInstance().level);
	}

	@Test
	public void levelTensInstructionsLeadToTheEnding() {
		Phone.open(7, 10);
		Phone.key(-21);
		Phone.waitFor(() -> Phone.state() == 12);
		assertEquals(1, Phone.get(Phone.screen(), "mode"));
	}
}
