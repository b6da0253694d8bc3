/*
 * Walks the main menu from entry 0 with RIGHT and opens entries with FIRE. One step opens the save
 * slots (state 2), two open the volume settings (state 3), three open the help text. The right
 * soft key goes back to state 1, and the left soft key on the next entry opens the about text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void settingsVolumeBarsMuteAtZero() throws Throwable {
		Emulator.run(MainMenuTest.class, "settings");
	}

	public static void settings() {
		MenuCanvas menu = Emulator.mainMenu();
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		// Volume starts at 4. Four LEFT presses reach 0, which mutes the player. One RIGHT unmutes
		// it at player volume 25.
		assertEquals(3, ((Integer) Emulator.get(menu, "state")).intValue());
		assertEquals(4, ((Integer) Emulator.get(menu, "volume")).intValue());
		for (int i = 0; i < 4; i++) {
			Emulator.key(Emulator.LEFT);
		}
		assertEquals(0, ((Integer) Emulator.get(menu, "volume")).intValue());
		assertTrue(MusicPlayer.isMuted());
		Emulator.key(Emulator.RIGHT);
		assertFalse(MusicPlayer.isMuted());
		assertEquals(25, MusicPlayer.getVolume());
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(1, ((Integer) Emulator.get(menu, "state")).intValue());
	}

	@Test
	public void helpTextWrapsAndScrolls() throws Throwable {
		Emulator.run(MainMenuTest.class, "help");
	}

	public static void help() {
		MenuCanvas menu = Emulator.mainMenu();
		for (int i = 0; i < 3; i++) {
			Emulator.key(Emulator.RIGHT);
		}
		Emulator.key(Emulator.FIRE);
		// currentLabels holds the wrapped help lines and visibleRows how many of them fit; no line
		// may be wider than 210 pixels.
		String[] lines = (String[]) Emulator.get(menu, "currentLabels");
		int rows = ((Integer) Emulator.get(menu, "visibleRows")).intValue();
		assertTrue("the help text is longer than the screen", lines.length > rows);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(TextRenderer.textFont.stringWidth(lines[i]) <= 210);
		}
		// One DOWN scrolls one line. As many DOWN presses as there are lines must stop at
		// lines.length - rows, the last offset that still fills the view; for example, 12 lines
		// and 8 rows stop at 4.
		Emulator.key(Emulator.DOWN);
		assertEquals(1, ((Integer) Emulator.get(menu, "scrollOffset")).intValue());
		for (int i = 0; i < lines.length; i++) {
			Emulator.key(Emulator.DOWN);
		}
		assertEquals(lines.length - rows, ((Integer) Emulator.get(menu, "scrollOffset")).intValue());
		Emulator.key(Emulator.UP);
		assertEquals(lines.length - rows - 1, ((Integer) Emulator.get(menu, "scrollOffset")).intValue());
		// Back, next entry, open. The about text wrapped at the same 210 width must give the same
		// number of labels, with scrollOffset reset to 0.
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals(MathUtil.wrapText(Share.aboutText, 210, TextRenderer.textFont).length, ((String[]) Emulator.get(menu, "currentLabels")).length);
		assertEquals(0, ((Integer) Emulator.get(menu, "scrollOffset")).intValue());
		Emulator.key(Emulator.DOWN);
		assertEquals("a text that fits does not scroll", 0, ((Integer) Emulator.get(menu, "scrollOffset")).intValue());
	}

	@Test
	public void saveSlotsAreEmptyAtFirst() throws Throwable {
		Emulator.run(MainMenuTest.class, "slots");
	}

	public static void slots() {
		MenuCanvas menu = Emulator.mainMenu();
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		assertEquals(2, ((Integer) Emulator.get(menu, "state")).intValue());
		// Emulator.run starts the emulator with --rms memory, so no save survives from an earlier
		// JVM.
		for (int i = 0; i < 3; i++) {
			assertNull(Share.shares[i]);
		}
		// FIRE on an empty slot must leave the menu on the screen.
		Emulator.key(Emulator.FIRE);
		Emulator.sleep(200);
		assertTrue(Emulator.screen() == menu);
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(1, ((Integer) Emulator.get(menu, "state")).intValue());
	}
}
