/*
 * Checks the game's suspended state through the Startup MIDlet and the engine's visibility
 * callbacks. After pauseApp, a RIGHT press leaves the selection at 0. startApp followed by
 * showNotify resumes play, so RIGHT moves the selection to 1. hideNotify and showNotify then
 * suspend and resume again. The cast to Startup works because the scenario runs in the MIDlet's
 * class loader, and the 100 ms sleep gives the resume time before the check.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.com.cyrotor.twof.system.Startup;

public class PauseTest {
	@Test
	public void pausedMenuIgnoresKeysAndWorksAfterResume() throws Throwable {
		Emulator.run(PauseTest.class, "pauseAndResume");
	}

	public static void pauseAndResume() throws Exception {
		MenuCanvas menu = Emulator.mainMenu();
		((Startup) Emulator.get(TextRenderer.getInstance(), "midlet")).pauseApp();
		assertTrue(GameState.isSuspended());
		Emulator.key(Emulator.RIGHT);
		assertEquals(0, ((Integer) Emulator.get(menu, "selectedIndex")).intValue());
		((Startup) Emulator.get(TextRenderer.getInstance(), "midlet")).startApp();
		TextRenderer.getInstance().showNotify();
		Emulator.sleep(100);
		assertFalse(GameState.isSuspended());
		Emulator.key(Emulator.RIGHT);
		assertEquals(1, ((Integer) Emulator.get(menu, "selectedIndex")).intValue());
		TextRenderer.getInstance().hideNotify();
		assertTrue("a hidden menu stops", GameState.isSuspended());
		TextRenderer.getInstance().showNotify();
		assertFalse(GameState.isSuspended());
	}
}
