/*
 * Runs the Level singleton as a screen. onEnter's argument picks the start: 1024 rebuilds the
 * current level behind a loading screen, 1025 resumes, 1026 retries, 1027 resets the player, and
 * anything else loads that level number. update feeds input to the level until it ends or reaches
 * state 5, then hands over to another GameView state; onExit stops the music.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen
{
	public GameScreen(GameView manager)
	{
		super(manager);
	}

	public final void onEnter(int arg)
	{
		if(arg == 1024) {
			reloadLevel();
			
		} else {
			Level game = Level.getInstance();
			
			switch(arg) {
			case 1025:
				game.resume();
				break;
			case 1026:
				game.setViewSize(manager.getWidth(), manager.getHeight());
				game.retryLevel();
				break;
			case 1027:
				game.setViewSize(manager.getWidth(), manager.getHeight());
				game.resetPlayer();
				break;
			default:
				game.setViewSize(manager.getWidth(), manager.getHeight());
				game.loadLevel(arg);
				break;
			}
		}
		// Clearing inactive lets paint draw the level again.
		super.inactive = false;
	}
	
	public final void onExit(int toState)
	{
		MidiPlayer.stop();
		
		// Going to state 11 only pauses the level; state 13 leaves it as it is, and any other
		// state discards it.
		if(toState == 11) {
			Level.getInstance().pause();
			return;
		
		} else if(toState != 13) {
			super.inactive = true;
			Level.reset();
		}
	}
	
	private void reloadLevel()
	{
		LoadingScreen loading = new LoadingScreen(super.manager);
		loading.start();
		
		//let go of reference to level if any
		int nLevel = Level.getInstance().level;
		// inactive is set while the level is rebuilt so paint does not draw a half-loaded level.
		super.inactive = true;
		// The number was read first because reset discards the instance it came from.
		Level.reset();
		
		//load level
		Level level = Level.getInstance();
		level.setViewSize(
			manager.getWidth(), 
			manager.getHeight()
		);
		level.loadLevel(nLevel);
		
		//stop 'loading'
		loading.stop();
		
		super.inactive = false;		
		Assets.releaseImages();
	}
	
	public final void update(int input)
	{
		Level level = Level.getInstance();
		int nLevel = level.level;
		
		if(level.levelOver) {
			if(Assets.reloadsAfterMovie(nLevel)) {
				reloadLevel();
			
				Level.getInstance().onQuit();
			} else if(manager.storyMode == 1) {
				GameView.getInstance().changeState(7, nLevel);				
			} else {
				if(nLevel == 10) {
					manager.changeState(12, 1);
				} else {
					manager.changeState(2, 1);				
				}
			}
			
		} else if(level.state == 5) {
			// State 5 switches to GameView state 11, for which onExit pauses rather than resets
			// the level.
			manager.changeState(11, nLevel);
		
		} else {
			level.update(input);
		}
	}
	
	public final void paint(Graphics g)
	{
		if(super.inactive) {
			return;
		}
		
		Level.getInstance().paint(g);
	}
	
	public final void keyPressed(int keyCode, int gameAction) {}

}
