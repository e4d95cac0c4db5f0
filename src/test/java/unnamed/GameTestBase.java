/*
 * Shared harness for the screen tests: it starts the MIDlet, reads private fields by reflection
 * and feeds key codes to the canvas. Tests tell screens apart by the scene's currentState letter.
 * open posts a new scene, key waits until each key has been handled, and choose moves a menu
 * cursor to an action code. The static canvas is set once per class and used by every test in it.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless launcher (one per test class, each in a JVM of
 * its own) and drives its GameCanvas with key codes while the display's loop ticks.
 */
public abstract class GameTestBase {

	static GameCanvas canvas;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad",
				"target/cup.jad", "app.GameMidlet" });
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to 20 seconds until the display shows a GameCanvas that has a scene.
		while (canvas == null || canvas.getScene() == null) {
			if (System.currentTimeMillis() > end) {
				fail("the MIDlet did not start");
			}
			Thread.sleep(20);
			canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
	}

	static Object field(Object owner, String name) {
		try {
			// Searches the class and then each superclass; a name found nowhere ends at a null
			// class, whose NullPointerException becomes an AssertionError.
			for (Class<?> c = owner.getClass();; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(owner);
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static int intField(String name) {
		return ((Integer) field(canvas.getScene(), name)).intValue();
	}

	static String state() {
		Scene scene = canvas.getScene();
		// Null while the scene is not a GameScene, as during a match.
		return scene instanceof GameScene ? (String) field(scene, "currentState") : null;
	}

	interface Condition {
		boolean holds();
	}

	static void waitUntil(String what, Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; state " + state());
			}
			Thread.sleep(10);
		}
	}

	static void waitState(final String expected) throws InterruptedException {
		waitUntil("state " + expected, () -> expected.equals(state()));
	}

	/** Presses each key and waits until the loop has handled it. */
	static void key(int... codes) throws InterruptedException {
		for (int code : codes) {
			canvas.keyPressed(code);
			// An empty key queue shows the loop took the key. Entering the lock then waits out any
			// code holding it, so that handling under the lock has finished.
			waitUntil("the key to be taken", ((java.util.Vector<?>) field(canvas, "keys"))::isEmpty);
			synchronized (field(canvas, "lock")) {
				Thread.sleep(1);
			}
		}
	}

	/** Opens a new scene with these message parts, as GameScene does with Message.build and a close. */
	static void open(String... parts) throws InterruptedException {
		byte[][] bytes = new byte[parts.length][];
		for (int i = 0; i < parts.length; i++) {
			bytes[i] = parts[i].getBytes();
		}
		final Scene old = canvas.getScene();
		// The built message opens the new scene, and posting the old scene's id closes the old
		// one.
		canvas.post(Message.build("cup", bytes));
		canvas.post(old.sceneId);
		// Both a different scene and its state letter are needed, because the new scene may not be
		// set at once.
		waitUntil("a new scene", () -> canvas.getScene() != old && canvas.getScene() != null);
		waitState(parts[0]);
	}

	/** Waits until every entry of a menu ("a", "q", "3", "4") has slid in. */
	static void menuReady() throws InterruptedException {
		// A menu slides in at most six entries.
		waitUntil("the menu", () -> intField("visibleCount") == Math.min(6, menuRow().length));
	}

	static byte[] menuRow() {
		return ((byte[][]) field(canvas.getScene(), "menuActions"))[intField("menuVariant")];
	}

	/** Moves the menu cursor to the entry with this action code and confirms it. */
	static void choose(int action) throws InterruptedException {
		menuReady();
		byte[] row = menuRow();
		// Presses down until the cursor's entry has the action; the menu wraps from its last entry
		// to the first.
		while (row[intField("menuIndex")] != action) {
			key(-2);
		}
		key(-5);
	}
}
