/*
 * Checks the text screens opened from the main menu, and the help file reader. Each test starts on
 * the main menu. text joins the screen's lines with |, so one contains check searches them all.
 * Entry 4 opens help in state 5 and entry 5 opens the credits in state 6. Key -21 and FIRE each
 * return to state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ScrollTextTest {

	@Before
	public void openMainMenu() throws Exception {
		Phone.mainMenu();
	}

	private String text() {
		return String.join("|", (String[]) Phone.get(Phone.screen(), "lines"));
	}

	@Test
	public void helpShowsTheHelpTextScrollsAndGoesBack() {
		Phone.choose(4);
		Phone.waitFor(() -> Phone.state() == 5);
		assertTrue(text().contains("WALK"));

		Phone.action(Phone.DOWN);
		// DOWN scrolls one line, seen as topLine 1.
		Phone.waitFor(() -> (Integer) Phone.get(Phone.screen(), "topLine") == 1);
		Phone.key(-21);
		Phone.waitFor(() -> Phone.state() == 0);
	}

	@Test
	public void creditsShowTheMIDletVersion() {
		Phone.choose(5);
		Phone.waitFor(() -> Phone.state() == 6);
		assertTrue(text(), text().contains("VERSION 1.0.0"));

		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> Phone.state() == 0);
	}

	@Test
	public void helpFileIsReadIntoIntroAndPages() {
		// loadHelp gives the intro at index 0 and one page per later entry. Each line ends in a
		// newline and a space.
		String[] help = Language.loadHelp();
		assertEquals("GUIDE THE LIGHT FROM THE BONUS LAMP TO THE GOAL LAMP. MOVE THE LAMPS THAT TURN IT. "
				+ "LEFT AND RIGHT: WALK\n UP: JUMP\n DOWN: PICK UP A LAMP\n FIRE: PUT DOWN OR USE THE SLOT\n "
				+ "1 AND 3: CHANGE SLOT\n RIGHT SOFT KEY: PAUSE\n LEFT SOFT KEY: LOOK AROUND\n ", help[0]);
		assertEquals(Arrays.asList("SLOTS: SHIELD, SHOCKWAVE, HEAL, SHOT AND ATTACK.\n ",
				"LEVERS PUT OUT THE BARRIERS THAT STOP THE LIGHT.\n "), Arrays.asList(help).subList(1, 3));
	}
}
