package unnamed;

import com.ixrodex.j2me.vamp.MIDletController;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game view.
 * This main class of the game holds all game state objects, switches between them,
 * passes the input to the current state and paints it with the double buffered graphics of GameCanvas.
 * <p>
 * It also plays back recorded movies and handles the debug cheats.
 * <p>
 * Used attributes: <br>
 * <ul>
 * <li> Input events {@link #inputFlags}
 * <li> Currently active state {@link #currentState}
 * <li> Double buffering {@link #graphics}
 * </ul>
 */
public final class GameView extends GameCanvas {
	
	///////////////////////////////////////////////////////////////////////
	////// SINGLETON
	///////////////////////////////////////////////////////////////////////
	
	/** Singleton instance */
	private static GameView instance;
	
	/**
	 * Singleton method to access instance of GameView class.
	 * @return Instance of GameView class. 
	 */
	public final static GameView getInstance () {
		// Lazily creates the single view on first access; the constructor loads the save and
		// builds every state, so the first call is the costly one.
		if (null == instance) {
			instance = new GameView();
		}
		
		return instance;
	}
	
////////////////////////////////////////////////////////////////////////////////////
//	GameCanvas facilities
////////////////////////////////////////////////////////////////////////////////////	
	
	/////////////////////////////
	// State machine
	/////////////////////////////
	
	/** Current game state */
	private BaseScreen currentState;
	
	/** Previous (before switch) game state */
	private int previousState;
	
	/** Index of current game state */
	private int stateIndex;
	
	/** The next state chosen by changeState() */
	private int pendingState;
	
	/** Parameter passed to the pending state */
	private int pendingArg;
	
	/** Previous (before switch) menu parameter state */
	private int previousArg;
	
	/** 
	 * Parameter of the current state, saved as previous parameter on a switch.
	 */
	private int stateArg;
	
	/**
	 * Flag of pending screen switching
	 */
	private boolean transitionPending;
	
	////////////////////////////////////////////////////////////////////////////////////
	//	Double buffering
	////////////////////////////////////////////////////////////////////////////////
	
	/** Graphics buffer where we're drawing. */
	private Graphics graphics;
	
	/**
	 * States table for all game states objects
	 */
	private BaseScreen[] states;

	////////////////////////////////////////////////////////////////////////////////////
	//	Event handling
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Input event flags. Key state bits combined with the bits set in {@link #keyPressed(int)}.
	 */
	public int inputFlags;
	
	public int storyMode;
	
	////////////////////////////////////////////////////////////////////////////////////
	//	Loading helper:
	////////////////////////////////////////////////////////////////////////////////
	
	/** Loader: loading screen: Current loading UI object. */
	private LoadingScreen loadingScreen;
	
	////////////////////////////////////////////////////////////////////////////////////
	//	Debug mode
	////////////////////////////////////////////////////////////////////////////////
	
	/** Debug overlay mode: 0 - off, 1 - FPS only, 2 or 3 - debug info (3 also with key info) */
	private int debugMode = 0;
	
	/** If on screen game timers are shown in debug mode */
	private boolean showTimers = false;
	
	/** Keys builds by user via keys enter passed */
	private StringBuffer cheatBuffer = new StringBuffer();
	
	/** Buffer used for drawing debug text. */
	private StringBuffer textBuffer = new StringBuffer();
	
	/** Last pressed key. Used for debug 3 mode. */
	private int lastKeyCode;

	/** Key states returned from {@link GameCanvas} */
	private int keyStates;
	
	////////////////////////////////////////////////////////////////////////////////////
	//	Movies
	////////////////////////////////////////////////////////////////////////////////
	
	/** Movie playing. Whether a movie is currently playing {[true/false]}  */
	public boolean moviePlaying;
	
	/** Recorded input flags of the current movie entry */
	private int movieCode;
	
	/** Number of updates the current movie entry still lasts */
	private int movieDelay;
	
	/** Movies data stream. */
	private DataInputStream movieStream;
	
	////////////////////////////////////////////////////////////////////////////////////
	//	Handy Constructor & init
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * One simple constructor. <br>
	 * Inits state table.
	 */
	private GameView() {
		// false keeps key events delivered to keyPressed, which the cheats and the soft key
		// handling depend on.
		super(false);
		setFullScreenMode(true); // default mode (no MIDP-components)
		
		initStates();
		
		MidiPlayer.init();
		inputFlags = 0;
		transitionPending = false;
		loadingScreen = null;
	}
	
	/**
	 * Initiates the all states. <br>
	 * The state index corresponds to the place in states[] array.
	 */
	private void initStates () {
		// The save is loaded before any state is built, so states can read saved progress in their
		// constructors.
		GameSave.getInstance().load();
		// Index 3 and 4 are never filled, so changeState to them would pass the range check and
		// leave currentState null on the next update.
		states = new BaseScreen[14];
		
		states[1] = new GameScreen(this);
		states[12] = new ResultScreen(this);
		states[0] = new CarouselMenu(this, 0);
		states[11] = new CarouselMenu(this, 1);
		states[2] = new WorldMapScreen(this);
		states[7] = new HelpScreen2(this);
		
		initHelpState();
		
		states[8] = new CarouselMenu(this, 2);
		states[9] = new CarouselMenu(this, 3);
		states[10] = new HelpScreen(this);
		initCreditsState();
		
		states[13] = new ExitScreen(this);
	}

	
	private void initHelpState () {
		states[5] = new ScrollState(this, 0);
	}

	/**
	 * Inits the second scroll state.
	 */
	private void initCreditsState () {
		states[6] = new ScrollState(this, 1);
	}
	
	///////////////////////////////////////////////////////////////////////
	/////	Basic updating rendering methods
	///////////////////////////////////////////////////////////////////////

	/**
	 * Updates state.
	 */
	public final void update() {
		int keys = 0;
		// getKeyStates is polled once per update and kept for the key info shown in debug mode 3.
		keyStates = this.getKeyStates();
		// keep only up, left, right, down and fire from the key states
		inputFlags = (keyStates & (UP_PRESSED | LEFT_PRESSED | RIGHT_PRESSED | DOWN_PRESSED | FIRE_PRESSED)) | inputFlags;
		keys = inputFlags;
		
		//////////////////////////////////////////////////
		// Gamescreen change
		// Shift to new state with change of current state object:
		if (transitionPending) {
			// A state switch abandons any half-typed cheat sequence.
			cheatBuffer.setLength(0);
			
			if (null != currentState) {
				// The old state is told which state comes next before its assets are unloaded, so
				// it can still use them in onExit.
				currentState.onExit(pendingState);
				Assets.releaseImages();
			}
		
			stateIndex = pendingState;
			// The state object is swapped only here, inside update, so a changeState call made
			// while a state is processing input never replaces the object mid-call.
			currentState = states[pendingState];
			
			currentState.onEnter(pendingArg);
			
			// Clearing the input when screen changes
			keys = 0;
			
			transitionPending = false;
		}
		
		
		//////////////////////////////////////////////////
		// Hiding the [LOADING...] screen if its currently shown:
		if (null != loadingScreen) {
			// The loading screen started by changeState stays up until the first update after the
			// switch, covering the onExit/onEnter work.
			loadingScreen.stop();
			loadingScreen = null;
		}
		
		
		//////////////////////////////////////////////////
		// Movie playing (if it is)
		// Interpret the movie data or stop it
		if (moviePlaying) {
			// Each movie entry is an int of input flags followed by a short count of updates to
			// replay them; a new entry is read only when the previous count is used up.
			if (movieDelay <= 0) {
				try {
					movieCode = movieStream.readInt();
					movieDelay = movieStream.readShort();
				} catch (IOException ex) {
					// Reaching the end of the stream surfaces as an IOException, which ends
					// playback; the last movieCode is still replayed for this update.
					stopMovie();
					System.out.println("End of movie");
				}
			}
			movieDelay--;
			// While a movie plays, recorded flags replace live input entirely.
			keys = movieCode;
		}
		
		// update state
    	currentState.update(keys);
    	
    	// clears the inputs
    	inputFlags = 0;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//	Movie handling section
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Pauses the movie - quick, unsafe way to pause the movie using inside flag
	 * {@link #moviePlaying} which controls the update.
	 * 
	 */
	public final void pauseMovie() {
		moviePlaying = false;
	}
	
	/**
	 * Play started movie - using for unpause movie after pause.
	 */
	public final void playMovie() {
		moviePlaying = true;
	}
	
	/**
	 * Starts a movie from the beginning of the movie file.
	 */
	public final void startMovie() {
		// Opens the movie from its start each time; a stream from a previous start is replaced
		// without being closed.
		moviePlaying = true;
		movieStream = new DataInputStream(Assets.openResource("movie.bin"));
		movieCode = 0;
		// Zero delay makes the first update read the first entry straight away.
		movieDelay = 0;
	}
	
	/**
	 * Stops the movie and closes the resource.
	 */
	public final void stopMovie() {
		moviePlaying = false;
		try {
			// Expects a started movie; movieStream is null after a previous stop.
			movieStream.close(); // close the remaining movie file stream
			movieStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders the screen to the buffer.
	 */
	public final void render() {
		// Draw state:
		currentState.paint(getGraphics());
		
		// Draw extra facilities:
		drawDebugOverlay();
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//	Debug mode
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Draws all debug overlay information if its activated.
	 */
	private void drawDebugOverlay() {
		// The FPS and debug text is drawn on the buffer after the state has painted, so it stays
		// on top.
		if (debugMode != 0) {
		
			graphics.setColor(0xffff00);
			int y = graphics.getClipY() + 20;
			
			if (debugMode == 1) {
				textBuffer.setLength(0);
				textBuffer.append(MIDletController.getInstance().getFps());
				graphics.drawString(textBuffer.toString(), graphics.getClipX() + 20, y, Graphics.TOP | Graphics.LEFT);
				
			} else if (debugMode == 2 || debugMode == 3) {
				textBuffer.setLength(0);
				textBuffer.append("DEBUG MODE");
				graphics.drawString(textBuffer.toString(), graphics.getClipX() + 20, y, Graphics.TOP | Graphics.LEFT);
				y += graphics.getFont().getHeight();
				
				textBuffer.setLength(0);
				textBuffer.append("FPS: ");
				textBuffer.append(MIDletController.getInstance().getFps());
				graphics.drawString(textBuffer.toString(), graphics.getClipX() + 20, y, Graphics.TOP | Graphics.LEFT);
				y += graphics.getFont().getHeight();
				
				textBuffer.setLength(0);
				textBuffer.append("Memory: ");
				textBuffer.append(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
				graphics.drawString(textBuffer.toString(), graphics.getClipX() + 20, y, Graphics.TOP | Graphics.LEFT);
				
				// Key info starts from the middle of the clip height, apart from the text above.
				y = graphics.getClipHeight() / 2;
				
				if (lastKeyCode != 0) {
					if (debugMode == 3) {
						y += graphics.getFont().getHeight();
						
						textBuffer.setLength(0);
						textBuffer.append("Key code: ");
						textBuffer.append(lastKeyCode);
						graphics.drawString(textBuffer.toString(), graphics.getClipX() + 20, y, Graphics.TOP | Graphics.LEFT);
						y += graphics.getFont().getHeight();
						
						textBuffer.setLength(0);
						textBuffer.append("Game action: ");
						// Shows the game action the platform maps the last key code to, the same
						// value keyPressed turns into an input bit.
						textBuffer.append(GameView.this.getGameAction(lastKeyCode));
						graphics.drawString(textBuffer.toString(), graphics.getClipX() + 20, y, Graphics.TOP | Graphics.LEFT);
						y += graphics.getFont().getHeight();
						
						textBuffer.setLength(0);
						textBuffer.append("Key states: ");
						textBuffer.append(keyStates);
						graphics.drawString(textBuffer.toString(), graphics.getClipX() + 20, y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		
		if (showTimers) {
			int day;
			long time;
			Level level = Level.getInstance();
			// Fields are read before the null check on level.
			day = level.retries;
			time = level.elapsedTicks;
			
			if (level != null) {
				textBuffer.setLength(0);
				textBuffer.append("Days: " + day);
				graphics.drawString(textBuffer.toString(), graphics.getClipX() + graphics.getClipWidth(), graphics.getClipY() + 20, Graphics.TOP | Graphics.RIGHT);
				
				textBuffer.setLength(0);
				textBuffer.append("Timer: " + time);
				graphics.drawString(textBuffer.toString(), graphics.getClipX() + graphics.getClipWidth(), graphics.getClipY() + graphics.getFont().getHeight() + 20, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//	Utility
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Changes current state to the new one.
	 * Input event is clean after this method call.
	 * 
	 * Only if newState has changed the state transition occurs.
	 * 
	 * @param newState
	 */
	public final void changeState(int newState, int arg) {
		
		
	    // Input is cleared even when the request is rejected or the state does not change.
	    inputFlags = 0;
		
		// Out-of-range indices are ignored silently.
		if (newState < 0 || newState >= states.length) {
			return;
		}
		
	    // Asking for the state already shown does nothing, so a state cannot restart itself this
	    // way; restartState goes to the previous state instead.
	    if (stateIndex != newState) {
	    	if(null == loadingScreen) {
	    		loadingScreen = new LoadingScreen(this);
	    		loadingScreen.start();
	    	}
			
			// Only the state before this switch is remembered, so two restartState calls go back
			// and forth between two states.
			previousState = stateIndex;
			previousArg = stateArg;
			
			// Mark state pending, the switch is done in the next update
			transitionPending = true;
			pendingState = newState;
			// If a switch is already pending, a second call overwrites the target and argument;
			// the last request before update wins.
			pendingArg = arg;
		}
	}
	
	/**
	 * Changes state to last displayed state, with previous level menu parameter.
	 */
	public final void restartState() {
		changeState(previousState, previousArg);
	}
	
	
	//////////////////////////////////////////////////////
	// KEYS
	
	/**
     * Handles the debug cheats, sets the input flags for the pressed key and passes
     * the key code with its game action to {@link BaseScreen#keyPressed(int, int)}.
     */
    public final void keyPressed(int keyCode) {
    	// Keeps track of the last key that was being pressed:
    	lastKeyCode = keyCode;
    	
    	//////////////////////////////////////////////////////////////////
    	// Debugging cheats: (works if cheat was already started)
    	if(0 < cheatBuffer.length()) {
    		// Once a sequence is started, every key code is appended as its decimal digits,
    		// including the closing star.
    		cheatBuffer.append(keyCode);
    	}
    	// The star both opens and closes a cheat: an unmatched sequence restarts with the star
    	// code so the next digits form a new attempt.
    	if (keyCode == KEY_STAR) {
    		
    		// [*377*]:	Change Debugging info shown
    		if (cheatBuffer.toString().equals("4251555542")) { // *377*
    			if(debugMode == 1)
    				debugMode = 0;
    			else
    				debugMode = 1;
    			cheatBuffer.setLength(0);
    		}
    		
    		// [*3778*]:	Change Debugging info shown
    		else if (cheatBuffer.toString().equals("425155555642")) { // *3778*
    			if(debugMode == 3)
    				debugMode = 0;
    			else
    				debugMode = 3;
    			cheatBuffer.setLength(0);
    		}
    		
    		// [*585*]:	Unlocking every level
    		else if (cheatBuffer.toString().equals("4253565342")) { // *585*
    			Level.unlockLevels();
    			cheatBuffer.setLength(0);
    		}
    		
    		// [*797*]
    		else if (cheatBuffer.toString().equals("4255575542")) { // *797*
    			if(Level.isLoaded())
    				Level.getInstance().togglePlayerInvulnerable();
				cheatBuffer.setLength(0);
    		}
    		else if (cheatBuffer.toString().equals("4251545142")) { // *363*
    			if(Level.isLoaded())
    				Level.getInstance().setHasKey(true);
    			cheatBuffer.setLength(0);
    			// This cheat returns before the star is turned into an input flag, so the current
    			// state never sees that star.
    			return;
    		}
    		else if (cheatBuffer.toString().equals("425652545142")) { // *8463*
    			showTimers = !showTimers;
    			cheatBuffer.setLength(0);
    		}
    		else if (cheatBuffer.toString().equals("4251505742")) { // *329*
    			if(Level.isLoaded())
    				Level.getInstance().setTimers(200);
    			cheatBuffer.setLength(0);
    		}
    		else if (cheatBuffer.toString().equals("425054555542")) { // *2677*
    			if(Level.isLoaded())
    				Level.getInstance().finishPlay();
    			cheatBuffer.setLength(0);
    		}
    		
    		
			else { // Clears all others and starts a new sequence:
				cheatBuffer.setLength(0);
				// "42" is the decimal key code of the star, seeding the buffer as if the star had
				// been recorded.
				cheatBuffer.append("42");
			}
    	}
		
		switch (keyCode) {
		case KEY_STAR:
			inputFlags |= 0x10;
			break;
		case KEY_POUND:
			inputFlags |= 8;
			break;
		case KEY_NUM0:
			inputFlags |= 0x80;
			break;
		// These negative key codes are device soft key codes; the first also opens the menu
		// in-game or the main menu otherwise.
		case -23:
			inputFlags |= 0x4000;
			if(Level.isLoaded()) changeState(11, Level.getInstance().level);
			else changeState(0, -1);
			break;
		case -22:
			inputFlags |= 0x2000;
			break;
		case -21:
			inputFlags |= 0x8000;
			break;
		default:
			// Other keys set the bit at the position of their game action; a key with no game
			// action sets bit 0.
			inputFlags |= (1 << getGameAction(keyCode));
			break;
		}
		// The raw key code is passed to the state on every press, as well as setting input flags
		// consumed on the next update.
		currentState.keyPressed(keyCode, getGameAction(keyCode));
	}
    
    ////////////////////////////////////////////////////////
	// GRAPHICS
    
    /**
     * Returns the graphics object of the canvas, created once and kept for later calls.
     * @see javax.microedition.lcdui.game.GameCanvas#getGraphics()
     */
    public final Graphics getGraphics() {
    	// The graphics is created once and reused, so everything drawn goes to the same off-screen
    	// buffer.
    	return (graphics == null) ? (graphics = super.getGraphics()) : graphics;
    }
    
    //////////////////////////////////////////////////////////
	// STATE MACHINE
    
    /**
	 * Returns game state by its index in states[] array.
	 * @return Game state at the given index
	 */
	public final BaseScreen getState (int gameStateIdx) {
		// Indices 3 and 4 return null.
		return states[gameStateIdx];
	}
}
