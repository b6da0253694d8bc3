/*
 * One LEFT press wraps the menu selection from 0 to 5, the last entry, and FIRE on it must stop
 * the engine. Back in JUnit after the scenario, the current MIDlet must no longer be Startup.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import cn.com.cyrotor.twof.system.Startup;

public class LeaveTest {
	@Test
	public void leaveEndsTheProgram() throws Throwable {
		Emulator.run(LeaveTest.class, "leave");
		assertFalse(Startup.class.getName().equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
	}

	public static void leave() {
		MenuCanvas menu = Emulator.mainMenu();
		Emulator.key(Emulator.LEFT);
		assertEquals(5, ((Integer) Emulator.get(menu, "selectedIndex")).intValue());
		Emulator.key(Emulator.FIRE);
		Emulator.sleep(300);
		assertEquals(Boolean.FALSE, Emulator.get(TextRenderer.getInstance(), "running"));
	}
}
