/*
 * Checks that the menu's quit entry ends the MIDlet; either an exit of the JVM or a different
 * current MIDlet counts as the end.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends GameTestBase {

	@Test
	public void quitEndsTheMidlet() throws Exception {
		final boolean[] exited = new boolean[1];
		// The launcher may end the JVM once the MIDlet is gone; that counts as the end too.
		System.setSecurityManager(new SecurityManager() {
			// Everything else is permitted; only exit is intercepted, recorded and refused so the
			// test can go on.
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		final Object midlet = MIDletBridge.getCurrentMIDlet();
		open("a");
		choose(6);
		waitUntil("the MIDlet to end", () -> exited[0] || MIDletBridge.getCurrentMIDlet() != midlet);
		// Removed so that later code in this JVM can exit normally.
		System.setSecurityManager(null);
		assertTrue(exited[0] || MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
