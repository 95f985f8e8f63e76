/*
 * Tests the main menu: UP and DOWN wrap around its seven items, Story and Quick game start the
 * bonus level while level 1 is locked, and items 2 to 5 open their screens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {

	@Before
	public void openMainMenu() throws Exception {
		Phone.mainMenu();
	}

	@Test
	public void upAndDownScrollWithWrapAround() {
		CarouselMenu menu = (CarouselMenu) Phone.screen();
		Phone.choose(0);
		Phone.waitFor(() -> Phone.state() == 1);
		Phone.open(0, -1);

		Phone.action(Phone.UP);
		// UP on item 0 wraps to the last item, 6.
		Phone.waitFor(() -> menu.selectedIndex == 6);
		Phone.action(Phone.DOWN);
		Phone.waitFor(() -> menu.selectedIndex == 0);
		Phone.action(Phone.DOWN);
		Phone.waitFor(() -> menu.selectedIndex == 1);
	}

	@Test
	public void storyAndQuickGameStartTheBonusLevelFirst() {
		Phone.choose(0);
		Phone.waitFor(() -> Phone.state() == 1);
		assertEquals(0, Level.getInstance().level);
		// Story mode is 1 from item 0 and 0 from item 1.
		assertEquals(1, Phone.view.storyMode);

		Phone.open(0, -1);
		Phone.choose(1);
		Phone.waitFor(() -> Phone.state() == 1);
		assertEquals(0, Level.getInstance().level);
		assertEquals(0, Phone.view.storyMode);
	}

	@Test
	public void quickGameOpensTheWorldMapOnceLevelOneIsOpen() {
		// Opening level 1 with a best score of 0 makes Quick game go to the world map, state 2.
		Level.getBestScores()[1] = 0;
		Phone.choose(1);
		Phone.waitFor(() -> Phone.state() == 2);
	}

	@Test
	public void itemsOpenInstructionsOptionsHelpAndCredits() {
		// States that items 2 to 5 open: instructions, options, help and credits.
		int[] states = {7, 8, 5, 6};
		for (int i = 0; i < states.length; i++) {
			Phone.choose(2 + i);
			int state = states[i];
			Phone.waitFor(() -> Phone.state() == state);
			Phone.open(0, -1);
		}
		Phone.open(7, -1);
		// Opened with -1, the instructions screen has no level id.
		assertFalse((Boolean) Phone.get(Phone.screen(), "hasLevelId"));
	}
}
