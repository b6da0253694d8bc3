/*
 * End-to-end save checks run inside the emulator. A new game is opened, the hero's state is
 * changed, and the game is saved at the statue NPC. The save is then read back as at a restart,
 * continued from the main menu and compared field by field. A second run writes a malformed title
 * record and toggles the paid flag to see how Share.load() treats them. The helpers drive the game
 * only through Emulator key presses and reflective field reads, so they depend on the menus and
 * dialogs taking exactly the presses given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
	/**
	 * A null save starts a new game. The cast relies on the transition ending on the role-playing
	 * canvas.
	 */
	private static RolePlayingCanvas open(SaveRecord save) {
		Emulator.mainMenu();
		TextRenderer.getInstance().setScreen(new TransitionScreen(save));
		return (RolePlayingCanvas) Emulator.waitForScreen(RolePlayingCanvas.class);
	}

	private static void saveAtTheStatue(RolePlayingCanvas map) {
		Vector npcs = (Vector) Emulator.get(map, "npcs");
		// The last NPC must be the one with index 3. The player is moved 10 pixels below it and
		// given direction 1, and then two FIRE presses talk to it and confirm the save.
		MapActor statue = (MapActor) npcs.lastElement();
		assertEquals(3, statue.index);
		map.player.x = statue.x;
		map.player.y = statue.y + 10;
		map.player.dir = 1;
		DialogBox dialog = (DialogBox) Emulator.get(map, "dialogBox");
		Emulator.key(Emulator.FIRE);
		Emulator.key(Emulator.FIRE);
		// Waits for the confirmation text before the last press closes the dialog.
		Emulator.waitFor(dialog, "text", "进度已保存。");
		Emulator.key(Emulator.FIRE);
	}

	@Test
	public void aSavedGameContinuesAfterARestart() throws Throwable {
		Emulator.run(SaveTest.class, "saveAndContinue");
	}

	public static void saveAndContinue() throws Exception {
		RolePlayingCanvas map = open(null);
		Hero hero = (Hero) Emulator.get(map, "hero");
		// A full level's worth of experience takes the hero to level 2, which the saved title and
		// the restored level are checked against.
		hero.addExperience(hero.maxExperience);
		hero.addGold(77);
		hero.setCurrentHp(99);
		hero.inventory.add(new Item("铁矿石", 4));
		hero.equipWeapon(new Item("铁剑"), map);
		map.runScript("game.markEvent(12)", null);
		map.isDay = false;
		saveAtTheStatue(map);
		int x = map.player.x;
		SaveRecord saved = Share.shares[0];
		assertEquals(1600, saved.picture.length);
		assertEquals("森林", saved.location);

		// Reloading must swap slot 0 for a fresh object read from the record store, so matching
		// fields below show that the data persisted.
		Share.load();
		assertTrue("read back as at a restart", Share.shares[0] != saved);
		assertEquals(saved.timestamp, Share.shares[0].timestamp);
		assertEquals(saved.dateText, Share.shares[0].dateText);
		assertEquals(saved.picture[820], Share.shares[0].picture[820]);
		assertEquals("西蒙 Lv2", Share.shares[0].title);
		assertNull(Share.shares[1]);

		// From the main menu, RIGHT and two FIRE presses are expected to open the saved game on a
		// new canvas object.
		MenuCanvas menu = Emulator.mainMenu();
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		Emulator.key(Emulator.FIRE);
		RolePlayingCanvas continued = (RolePlayingCanvas) Emulator.waitForScreen(RolePlayingCanvas.class);
		assertTrue(continued != map);
		Hero restored = (Hero) Emulator.get(continued, "hero");
		assertEquals(2, restored.level);
		assertEquals(hero.gold, restored.gold);
		assertEquals(99, restored.currentHp);
		assertEquals(10, restored.attributePoints);
		assertEquals("铁剑", restored.weapon.name);
		assertEquals(12, restored.getTotalAttack());
		assertEquals(hero.inventory.countOf(new Item("铁矿石")), restored.inventory.countOf(new Item("铁矿石")));
		assertEquals(x, continued.player.x);
		assertFalse(continued.isDay);
		assertTrue(continued.checkConditions(new String[] {"eventMarked(12)"}));

		// The 60 ms pause makes the second save's timestamp strictly later than the first.
		Emulator.sleep(60);
		saveAtTheStatue(continued);
		// Saving again from the continued game must overwrite slot 0 rather than take a new slot.
		assertTrue("the same slot is saved over", Share.shares[0].timestamp > saved.timestamp);
		assertNull(Share.shares[1]);
		RecordStore store = RecordStore.openRecordStore("TWOF_TITLE0", false);
		assertEquals(2, store.getNumRecords());
		store.closeRecordStore();
		// A fresh game saved at the same statue must leave slot 0 alone and fill slot 1.
		saveAtTheStatue(open(null));
		assertTrue("a new game takes the first empty slot", Share.shares[1] != null);
	}

	@Test
	public void brokenTitlesStayEmptyAndPaidFlagsPersistUnpaid() throws Throwable {
		Emulator.run(SaveTest.class, "records");
	}

	public static void records() throws Exception {
		Emulator.mainMenu();
		RecordStore store = RecordStore.openRecordStore("TWOF_TITLE2", true);
		// A malformed five-byte record in slot 2's title store must leave that slot empty after
		// loading.
		store.addRecord(new byte[] {0, 0, 0, 9, 1}, 0, 5);
		store.closeRecordStore();
		Share.load();
		assertNull(Share.shares[2]);
		assertFalse(RolePlayingCanvas.isFirstFlagSet());
		// The paid flag for slot 0 must survive a reload both when set and when cleared.
		// isFirstFlagSet() reports it.
		Share.setFeePaid(0);
		Share.load();
		assertTrue(RolePlayingCanvas.isFirstFlagSet());
		Share.clearFeePaid(0);
		Share.load();
		assertFalse(RolePlayingCanvas.isFirstFlagSet());
	}
}
