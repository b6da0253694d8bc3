/*
 * Drives start-up in the emulator. The right soft key on the opening scene is expected to mute
 * music and reach the main menu. Further presses must move the menu state from 0 to 1 and end with
 * the menu volume at 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void sceneLeadsToMenuAndIntroCanBeSkipped() throws Throwable {
		Emulator.run(StartTest.class, "start");
	}

	public static void start() {
		Emulator.waitForScreen(Scene.class);
		TextRenderer.getInstance().soundEnabled = false;
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue(MusicPlayer.isMuted());
		MenuCanvas menu = (MenuCanvas) Emulator.waitForScreen(MenuCanvas.class);
		assertEquals(0, ((Integer) Emulator.get(menu, "state")).intValue());
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(1, ((Integer) Emulator.get(menu, "state")).intValue());
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		assertEquals("the music is off", 0, ((Integer) Emulator.get(menu, "volume")).intValue());
	}
}
