/*
 * Tests the options menu, state 8: items 0 to 2 toggle music and vibration and cycle the
 * difficulty, each change is saved, -21 goes back to the main menu, and item 3 asks before erasing
 * the saved progress.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest {

	private CarouselMenu menu;

	@Before
	public void openOptions() throws Exception {
		Phone.start();
		Phone.open(0, -1);
		Phone.choose(3);
		Phone.waitFor(() -> Phone.state() == 8);
		menu = (CarouselMenu) Phone.screen();
	}

	/** Reads the settings back from GAME_DB, as GameView does when the game starts. */
	private GameSave reload() {
		GameSave save = GameSave.getInstance();
		// Each field is set to a value the saved data cannot hold, so the assertions pass only if
		// load overwrites all three.
		save.musicOn = !save.musicOn;
		save.vibrationOn = !save.vibrationOn;
		save.difficulty = -1;
		save.load();
		return save;
	}

	@Test
	public void changesAreSavedAndStillSetAfterARestart() {
		boolean music = GameSave.getInstance().musicOn;
		boolean vibration = GameSave.getInstance().vibrationOn;
		int difficulty = GameSave.getInstance().difficulty;

		Phone.choose(0);
		Phone.waitFor(() -> GameSave.getInstance().musicOn != music);
		Phone.choose(1);
		Phone.waitFor(() -> GameSave.getInstance().vibrationOn != vibration);
		Phone.choose(2);
		// Difficulty cycles over 0, 1 and 2; from 2 it goes back to 0.
		Phone.waitFor(() -> GameSave.getInstance().difficulty == (difficulty + 1) % 3);
		// Once music has changed, the label of item 0 ends with the text of its new setting.
		assertTrue(menu.items[0].endsWith(music ? Language.disabledText : Language.enabledText));

		GameSave save = reload();
		assertEquals(!music, save.musicOn);
		assertEquals(!vibration, save.vibrationOn);
		assertEquals((difficulty + 1) % 3, save.difficulty);
	}

	@Test
	public void difficultyCyclesUpWithFireAndDownWithLeft() {
		GameSave.getInstance().setDifficulty(0);
		Phone.choose(2);
		Phone.waitFor(() -> GameSave.getInstance().difficulty == 1);
		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> GameSave.getInstance().difficulty == 2);
		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> GameSave.getInstance().difficulty == 0);
		Phone.action(Phone.LEFT);
		// LEFT steps down with wrap-around, from 0 to 2.
		Phone.waitFor(() -> GameSave.getInstance().difficulty == 2);
		assertEquals(Language.difficultyText + ": " + Language.hardText, menu.items[2]);
		assertEquals(2, reload().difficulty);
	}

	@Test
	public void backSoftKeyReturnsToTheMainMenu() {
		Phone.key(-21);
		Phone.waitFor(() -> Phone.state() == 0);
	}

	@Test
	public void eraseDataYesDeletesProgressAndNoKeepsIt() throws Exception {
		Level.initScores();
		Level.getBestScores()[1] = 300;
		// Stores progress with level 1 at 300 so that the erase has something to remove.
		GameSave.getInstance().saveProgress(Level.getBestScores(), Level.getBestScores(), new int[5]);

		Phone.choose(3);
		Phone.waitFor(() -> Phone.state() == 10);
		// DOWN moves to No, so FIRE goes back to the options with the scores and the VAMP_STATUS
		// record store kept.
		Phone.action(Phone.DOWN);
		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> Phone.state() == 8);
		assertEquals(300, Level.getBestScores()[1]);
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("VAMP_STATUS"));

		Phone.choose(3);
		Phone.waitFor(() -> Phone.state() == 10);
		// FIRE on the first choice erases: level 1 goes back to -1 and the record store is gone.
		Phone.action(Phone.FIRE);
		Phone.waitFor(() -> Phone.state() == 8);
		assertEquals(-1, Level.getBestScores()[1]);
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("VAMP_STATUS"));
	}
}
