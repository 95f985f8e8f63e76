package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.ixrodex.j2me.vamp.MIDletController;

/**
 * Test helper: starts the MIDlet headless in this JVM, as MicroEmulator's Headless does, with the
 * soft key device profile of stubs/, and presses keys through the emulator's display as a player
 * does. The MIDlet's own loop thread runs the game, so the helpers wait for what a key leads to.
 */
final class Phone {

	static GameView view;

	/** Starts the MIDlet once per JVM and waits for its title screen. */
	static void start() throws Exception {
		// The MIDlet starts only once per JVM, so later calls reuse view.
		if (view == null) {
			// Record stores live in memory, so saved data ends with the JVM. The JAD must already
			// be built in target/.
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--device", "org/microemu/device/default/softkeys.xml",
					"--propertiesjad", "target/vamp.jad", MIDletController.class.getName()});
			view = GameView.getInstance();
			// State 12 is the title screen.
			waitFor(() -> state() == 12);
		}
	}

	/** Starts the MIDlet, with no level unlocked, and opens the main menu. */
	static void mainMenu() throws Exception {
		start();
		Level.initScores();
		open(0, -1);
	}

	/** Index of the state GameView shows, -1 while a switch is pending. */
	static int state() {
		return (Boolean) get(view, "transitionPending") ? -1 : (Integer) get(view, "stateIndex");
	}

	static BaseScreen screen() {
		return (BaseScreen) get(view, "currentState");
	}

	static Object get(Object o, String name) {
		try {
			// Looks only at the object's own class, not superclasses. Given a Class, it reads a
			// static field.
			Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MIDletController.getInstance()).getDisplayAccess();
	}

	/** Presses and releases a key by its key code. */
	static void key(int keyCode) {
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		// Gives the loop thread 120 ms to handle the key before the next one.
		pause(120);
	}

	/** Presses and releases the key of a game action, such as Canvas.FIRE. */
	static void action(int gameAction) {
		key(view.getKeyCode(gameAction));
	}

	/** Scrolls the menu shown to the given item and selects it with FIRE. */
	static void choose(int item) {
		CarouselMenu menu = (CarouselMenu) screen();
		while (menu.selectedIndex != item) {
			int before = menu.selectedIndex;
			action(DOWN);
			// Waits for each step, so a press is not lost while the loop thread moves the
			// selection.
			waitFor(() -> menu.selectedIndex != before);
		}
		action(FIRE);
	}

	/** Opens a state the way the game does and waits until it is shown. */
	static void open(int state, int arg) {
		// If the target state is already shown, the wait below would pass at once. So another
		// state is opened first: 6 for a target of 0, else 0.
		if ((Integer) get(view, "stateIndex") == state) {
			open(state == 0 ? 6 : 0, -1);
		}
		view.changeState(state, arg);
		waitFor(() -> state() == state);
	}

	/**
	 * Ends the MIDlet's loop thread, so that the test runs the frames itself with {@link #frame},
	 * making the same calls as MIDletController.run.
	 */
	static void takeOver() throws Exception {
		Field canvas = MIDletController.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		// Clearing the controller's canvas ends its run loop, and loops() confirms that.
		canvas.set(MIDletController.getInstance(), null);
		waitFor(() -> loops() == 0);
		view.render();
	}

	/** Runs one frame with the given input flags held, such as 0x20 for RIGHT. */
	static void frame(int flags) {
		// ORed into any flags the game has not yet cleared.
		view.inputFlags |= flags;
		view.update();
		view.render();
	}

	static void frames(int n, int flags) {
		for (int i = 0; i < n; i++) {
			frame(flags);
		}
	}

	/** Runs frames with the given flags until the condition holds, at most a given number. */
	static void until(int flags, int most, BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// The condition is checked before each frame, so at most the given number of frames
			// run.
			if (i == most) {
				fail("not reached in " + most + " frames");
			}
			frame(flags);
		}
	}

	/** Number of threads running the MIDlet's game loop. */
	static int loops() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				// Counts each thread whose stack holds MIDletController.run.
				if (e.getClassName().equals(MIDletController.class.getName()) && e.getMethodName().equals("run")) {
					n++;
				}
			}
		}
		return n;
	}

	static void waitFor(BooleanSupplier condition) {
		// A wait fails after 20 seconds, polling every 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			pause(10);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked, so the helpers and lambdas need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT;
}
