/*
 * Follows the game from the intro Scene into the MenuCanvas. While the menu is in state 0, keys
 * leave the selection alone. With the engine paused, onSelectIndex(8) must wrap the selection to 5
 * and show the flash cursor. Two RIGHT presses from 5 must land on 1, so RIGHT wraps after the
 * last entry. The left soft key must then enter state 2 on the same screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {
	@Test
	public void introEndsInTheMenuWhoseEntriesWrapWithAFlash() throws Throwable {
		Emulator.run(IntroTest.class, "intro");
	}

	public static void intro() {
		Emulator.waitForScreen(Scene.class);
		TextRenderer.getInstance().soundEnabled = false;
		Emulator.key(Emulator.SOFT_LEFT);
		MenuCanvas menu = (MenuCanvas) Emulator.waitForScreen(MenuCanvas.class);
		assertEquals(0, ((Integer) Emulator.get(menu, "state")).intValue());
		Emulator.key(Emulator.LEFT);
		assertEquals("keys do nothing during the intro", 0, ((Integer) Emulator.get(menu, "selectedIndex")).intValue());
		Emulator.waitFor(menu, "state", new Integer(1));
		TextRenderer.getInstance().pause();
		Emulator.sleep(100);
		menu.onSelectIndex(8);
		assertEquals(5, ((Integer) Emulator.get(menu, "selectedIndex")).intValue());
		assertNotNull("the flash shows", Emulator.get(menu, "cursor"));
		TextRenderer.getInstance().resume();
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		assertEquals(1, ((Integer) Emulator.get(menu, "selectedIndex")).intValue());
		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals(2, ((Integer) Emulator.get(menu, "state")).intValue());
		assertTrue(Emulator.screen() == menu);
	}
}
