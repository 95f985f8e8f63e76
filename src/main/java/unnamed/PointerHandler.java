package unnamed;

import javax.microedition.lcdui.Canvas;

import com.ixrodex.j2me.vamp.MIDletController;

/**
 * Handles key input on the menu screens
 */
public final class PointerHandler {

	private CarouselMenu model;
	private GameView screen;

	public PointerHandler(CarouselMenu model, GameView screen) {
		this.model = model;
		this.screen = screen;
	}

	/**
	 * Dispatches a key press depending on the current menu mode
	 * 
	 * @param keyCode the raw key code
	 * @param type the {@link Canvas} game action of the key
	 */
	public final void handleKey(int keyCode, int type) {

		// Modes 0 and 1 share scrolling but pick different actions in handleAction(). Other modes
		// ignore keys.
		switch (model.mode) {

		case 0:
			handleMenuKeys(keyCode, type);
			break;

		case 1:
			handleMenuKeys(keyCode, type);
			break;

		case 2:
		case 3:
			handleOptionsKeys(keyCode, type);
			break;
		}
	}

	private void handleAction(int i) {

		switch (model.mode) {

		case 0:
			handleMainMenu(i);
			break;

		case 1:
			handlePauseMenu(i);
			break;
		}
	}

	/**
	 * Scrolls through menu buttons or selects one
	 */
	private void handleMenuKeys(int keyCode, int type) {

		if (Canvas.DOWN == type) {
			model.scroll(1);
			return;
		}
			 
		if (Canvas.UP == type) {
			model.scroll(-1);
			return;
		}

		// Raw key code -22 selects just like FIRE.
		if (Canvas.FIRE == type || -22 == keyCode) {
			// Fire action (select button)
			handleAction(model.selectedIndex);
		}
	}

	private void handleOptionsKeys(int keyCode, int type) {
				
		if (Canvas.DOWN == type) {
			model.scroll(1);
			return;
		}

		if (Canvas.UP == type) {
			model.scroll(-1);
			return;
		}

		// On options 0 to 2, LEFT and RIGHT act like FIRE. For option 2 only LEFT changes the
		// direction of the cycle.
		if (Canvas.FIRE == type || Canvas.LEFT == type || Canvas.RIGHT == type || -22 == keyCode) {
			
			// Option 3 reacts only to selection, not to left or right
			if (model.selectedIndex != 3
					|| (Canvas.LEFT != type && Canvas.RIGHT != type)) 
			{
				updateOptionLabel(model.selectedIndex, type);
			}
			return;
		}

		// Soft keys	
		if (keyCode == -21) {
			if (model.mode == 2) {
				screen.changeState(0, 1);
			} 
			else {
				screen.changeState(11, Level.getInstance().level);
			}
		} 
	}

	/**
	 * Handles the selected button of the main menu
	 */
	private void handleMainMenu(int i) {
		switch (i) {
		
		case 0:
			MidiPlayer.stop();
			
			// Cases 0 and 1 differ only in the value stored in storyMode.
			if (Assets.startsOnBonusLevel(Level.countUnlocked())) {
				screen.changeState(1, 0);
			}
			else {
				screen.changeState(2, 0);
			}
			screen.storyMode = 1;
			break;

		case 1:
			MidiPlayer.stop();
			
			if (Assets.startsOnBonusLevel(Level.countUnlocked())) {
				screen.changeState(1, 0);
			} else {
				screen.changeState(2, 0);
			}
			screen.storyMode = 0;
			break;

		case 2:
			MidiPlayer.stop();
			screen.changeState(7, -1);
			break;

		case 3:
			screen.changeState(8, 1);
			break;

		case 4:
			screen.changeState(5, 1);
			break;

		case 5:
			screen.changeState(6, 1);
			break;

		case 6:
			MidiPlayer.stop();
			
			// Exits the game
			MIDletController.getInstance().exit();
			break;
		}
	}

	/**
	 * Handles the selected button of the pause menu
	 */
	private void handlePauseMenu(int i) {
		switch (i) {

		case 0:
			screen.changeState(1, 1025);
			break;

		case 1:
			screen.changeState(1, 1024);
			break;

		case 2:
			screen.changeState(9, 0);
			break;

		case 3:
			screen.changeState(5, 1);
			break;

		case 4:
			screen.getState(1).inactive = true;
			Level.reset();
			screen.changeState(0, 0);
			break;
		}
	}

	/**
	 * Toggles or cycles the selected option and updates its label
	 * 
	 * @param i option index
	 * @param type game action of the key; left cycles the difficulty down
	 */
	private void updateOptionLabel(final int i, final int type) {
		
		String labels[] = model.items;
		
		switch (i) {
		
		// Music setting
		case 0:
			boolean musicOn = !GameSave.getInstance().musicOn;

			if (musicOn) {
				labels[i] = Language.musicText + ": " + Language.enabledText;
				GameSave.getInstance().setMusicOn(musicOn);
			}
			else {
				labels[i] = Language.musicText + ": " + Language.disabledText;
				
				// Immediately stop current music
				MidiPlayer.stop();
				GameSave.getInstance().setMusicOn(musicOn);
			}
			break;

		// Vibration
		case 1:
			boolean vibrationOn = !GameSave.getInstance().vibrationOn;

			if (vibrationOn) {
				labels[i] = Language.vibrationText + ": " + Language.enabledText;
			}
			else {
				labels[i] = Language.vibrationText + ": " + Language.disabledText;
			}
			GameSave.getInstance().setVibrationOn(vibrationOn);
			break;

		// Difficulty setting level
		case 2:
			int difficulty = GameSave.getInstance().difficulty;

			if (type == Canvas.LEFT) {
				// The difficulty stays in 0..2 and wraps: LEFT from 0 gives 2, RIGHT or FIRE from 2
				// gives 0.
				difficulty = (difficulty > 0) ? difficulty - 1 : 2;
			}
			else {
				difficulty = (difficulty < 2) ? difficulty + 1 : 0;
			}
			
			if(difficulty == 0) {
				labels[i] = Language.difficultyText + ": " + Language.easyText;
			}
			else if (difficulty == 1) {
				labels[i] = Language.difficultyText + ": " + Language.normalText;
			}
			else if (difficulty == 2) {
				labels[i] = Language.difficultyText + ": " + Language.hardText;
			}
			
			GameSave.getInstance().setDifficulty(difficulty);
			break;
			
		case 3:
			screen.changeState(10, 1);		
		}
	}
}
