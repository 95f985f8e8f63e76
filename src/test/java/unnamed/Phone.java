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
		if (view == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/softkeys.xml",
					"--propertiesjad", "target/vamp.jad", MIDletController.class.getName()});
			view = GameView.getInstance();
			waitFor(() -> state() == 12);
		}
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
			Field f = o.getClass().getDeclaredField(name);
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
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		pause(120);
	}

	/** Presses and releases the key of a game action, such as Canvas.FIRE. */
	static void action(int gameAction) {
		key(view.getKeyCode(gameAction));
	}

	/** Opens a state the way the game does and waits until it is shown. */
	static void open(int state, int arg) {
		view.changeState(state, arg);
		waitFor(() -> state() == state);
	}

	static void waitFor(BooleanSupplier condition) {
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
			throw new RuntimeException(e);
		}
	}

	static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT;
}
