/*
 * Plays the opening map of a new game. It covers walking and camera follow, blocking by the west
 * edge, a pond and a standing npc, npcs wandering and patrolling, talking that marks an event, a
 * squirrel that flees, the day and night cycle, and a guard battle that returns to the map.
 * newGame sets the squirrel chance to 100 before each map, and the helpers find npcs by index and
 * the squirrel among layer 1's objects. Positions are map pixels. dir 1 faces up, 2 down, 4 left
 * and 8 right, as the scenarios use them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MapTest {
	/**
	 * The cast picks the TransitionScreen constructor that takes a SaveRecord; these scenarios
	 * pass null to start a new game. The chance is set first, so the map the transition builds
	 * holds a squirrel.
	 */
	private static RolePlayingCanvas newGame() {
		Emulator.mainMenu();
		Share.squirrelAppearChance = 100;
		TextRenderer.getInstance().setScreen(new TransitionScreen((SaveRecord) null));
		return (RolePlayingCanvas) Emulator.waitForScreen(RolePlayingCanvas.class);
	}

	/**
	 * Keeps the key down long enough for the game loop to repeat the move, then waits 60 ms as
	 * Emulator.key does, but without the battle wait.
	 */
	private static void hold(int keyCode, int millis) {
		TextRenderer.getInstance().keyPressed(keyCode);
		Emulator.sleep(millis);
		TextRenderer.getInstance().keyReleased(keyCode);
		Emulator.sleep(60);
	}

	/**
	 * Matches the npc's index field, not its place in the Vector; an unknown id fails the test.
	 */
	private static MapActor npc(RolePlayingCanvas map, int id) {
		Vector npcs = (Vector) Emulator.get(map, "npcs");
		for (int i = 0; i < npcs.size(); i++) {
			if (((MapActor) npcs.elementAt(i)).index == id) {
				return (MapActor) npcs.elementAt(i);
			}
		}
		throw new AssertionError("no npc " + id);
	}

	@Test
	public void heroWalksIsBlockedAndTheCameraFollows() throws Throwable {
		Emulator.run(MapTest.class, "walk");
	}

	public static void walk() {
		RolePlayingCanvas map = newGame();
		Actor2 hero = map.player;
		assertEquals(120, hero.x);
		assertEquals(230, hero.y);
		assertTrue(map.tileMap.layers[1].objects.contains(hero));
		// A single KEY_NUM6 tap must move exactly one heroWalkSpeed to the right and turn the hero
		// to dir 8.
		Emulator.key(Canvas.KEY_NUM6);
		assertEquals(120 + Share.heroWalkSpeed, hero.x);
		assertEquals(8, hero.dir);
		hold(Emulator.RIGHT, 500);
		assertTrue(hero.x > 120 + 5 * Share.heroWalkSpeed);
		// The camera follows over several frames. 100 ms after the hero jumps to x 400 it has
		// moved part of the way. It settles at 400 - 120 = 280, which keeps the hero 120 pixels
		// from the left of the view.
		int cameraX = ((Integer) Emulator.get(map, "cameraX")).intValue();
		hero.x = 400;
		Emulator.sleep(100);
		int followed = ((Integer) Emulator.get(map, "cameraX")).intValue() - cameraX;
		assertTrue(followed > 0 && followed < 400 - 120 - cameraX);
		Emulator.waitFor(map, "cameraX", new Integer(400 - 120));
		// From x 60, two seconds of LEFT must stop between 8 and 20, with dir still 4.
		hero.x = 60;
		hold(Emulator.LEFT, 2000);
		assertEquals("the west edge blocks", 4, hero.dir);
		assertTrue(hero.x > 8 && hero.x < 20);
		// Walking down from 104,300, the hero must stop between 311 and 320.
		hero.x = 104;
		hero.y = 300;
		hold(Emulator.DOWN, 1500);
		assertTrue("the pond blocks", hero.y <= 320 && hero.y > 310);
		// Speed 0 holds npc 1 still. The hero starts at its x, above it, walks down into it, and
		// must stop 6 to 11 pixels above its y.
		npc(map, 1).speed = 0;
		hero.x = npc(map, 1).x;
		hero.y = 120;
		hold(Canvas.KEY_NUM8, 1500);
		assertTrue("a standing npc blocks", hero.y <= npc(map, 1).y - 6 && hero.y > npc(map, 1).y - 12);
	}

	@Test
	public void npcsWanderInTheirAreasAndPatrol() throws Throwable {
		Emulator.run(MapTest.class, "npcs");
	}

	public static void npcs() {
		RolePlayingCanvas map = newGame();
		MapActor villager = npc(map, 1);
		MapActor guard = npc(map, 2);
		int minY = guard.y;
		int maxY = guard.y;
		boolean moved = false;
		// Samples every 50 ms for 6 seconds. The villager, starting at 210,160, must move but stay
		// within x 150..270 and y 110..200, give or take 12 pixels. The guard must keep x 420 and
		// cover more than 20 pixels of y.
		for (int i = 0; i < 120; i++) {
			Emulator.sleep(50);
			minY = Math.min(minY, guard.y);
			maxY = Math.max(maxY, guard.y);
			moved |= villager.x != 210 || villager.y != 160;
			assertTrue(villager.x >= 150 - 12 && villager.x <= 270 + 12 && villager.y >= 110 - 12 && villager.y <= 200 + 12);
			assertEquals(420, guard.x);
		}
		assertTrue("the villager wanders", moved);
		assertTrue("the guard patrols", maxY - minY > 20);

		villager.speed = 0;
		int x = villager.x;
		int y = villager.y;
		// Odd i sends the villager to x + 1 and even i back to x, so after i = 7 it stands at x +
		// 1.
		for (int i = 1; i <= 7; i++) {
			villager.moveToward(x + i % 2, y);
			assertEquals(x + i % 2, villager.x);
		}
		// The hero's spot is blocked, so the villager must stay at x + 1, y, its last free place.
		villager.moveToward(map.player.x, map.player.y);
		assertEquals("a blocked step goes back to the last free place", x + 1, villager.x);
		assertEquals(y, villager.y);
	}

	@Test
	public void talkingRunsTriggersAndMarksEvents() throws Throwable {
		Emulator.run(MapTest.class, "talk");
	}

	public static void talk() {
		RolePlayingCanvas map = newGame();
		MapActor villager = npc(map, 1);
		villager.speed = 0;
		DialogBox dialog = (DialogBox) Emulator.get(map, "dialogBox");
		// The hero stands 10 pixels below the villager. Facing down (2) does nothing; facing up
		// (1) opens the dialog with a portrait.
		map.player.x = villager.x;
		map.player.y = villager.y + 10;
		map.player.dir = 2;
		Emulator.key(Emulator.FIRE);
		assertFalse("the hero must face the npc", dialog.isVisible());
		map.player.dir = 1;
		Emulator.key(Emulator.FIRE);
		assertTrue(dialog.isVisible());
		assertTrue(dialog.showPortrait);
		assertTrue(map.checkConditions(new String[] {"!eventMarked(11)"}));
		int x = map.player.x;
		Emulator.key(Emulator.LEFT);
		assertEquals("no walking while talking", x, map.player.x);
		// Up to ten FIRE presses page the dialog closed. Event 11 is marked a little later, so it
		// is polled for up to 2 seconds.
		for (int i = 0; i < 10 && dialog.isVisible(); i++) {
			Emulator.key(Emulator.FIRE);
		}
		assertFalse(dialog.isVisible());
		for (int i = 0; i < 100 && !map.checkConditions(new String[] {"eventMarked(11)"}); i++) {
			Emulator.sleep(20);
		}
		assertTrue(map.checkConditions(new String[] {"eventMarked(11)", "", "time==day"}));
		assertFalse(map.checkConditions(new String[] {"time==night"}));
		// Talking again after the event must give the villager's next line.
		map.player.dir = 1;
		Emulator.key(Emulator.FIRE);
		assertEquals("又见面了！路上小心。", Emulator.get(dialog, "text"));
	}

	@Test
	public void squirrelsFleeByDayAfterAFrightAndAtOnceByNight() throws Throwable {
		Emulator.run(MapTest.class, "squirrels");
	}

	/**
	 * Returns the first Squirrel on layer 1, or null once it has left the layer.
	 */
	private static Squirrel squirrel(RolePlayingCanvas map) {
		Vector objects = map.tileMap.layers[1].objects;
		for (int i = 0; i < objects.size(); i++) {
			if (objects.elementAt(i) instanceof Squirrel) {
				return (Squirrel) objects.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Polls up to 2 seconds and matches by prefix; a failure reports the actual animation name.
	 */
	private static void waitForAnimation(Squirrel squirrel, String name) {
		for (int i = 0; i < 100 && !squirrel.currentAnimation.name.startsWith(name); i++) {
			Emulator.sleep(20);
		}
		assertTrue(squirrel.currentAnimation.name, squirrel.currentAnimation.name.startsWith(name));
	}

	public static void squirrels() {
		RolePlayingCanvas map = newGame();
		Squirrel squirrel = squirrel(map);
		assertNotNull(squirrel);
		// By day, the hero at 290,120 must frighten the squirrel first and make it run after that.
		// It must leave the layer within 4 seconds, beyond x 400.
		map.player.x = 290;
		map.player.y = 120;
		waitForAnimation(squirrel, "squirrelfear");
		waitForAnimation(squirrel, "squirrelrun");
		for (int i = 0; i < 200 && squirrel(map) != null; i++) {
			Emulator.sleep(20);
		}
		assertEquals("it is gone", null, squirrel(map));
		assertTrue("x=" + squirrel.x, squirrel.x > 400);

		// By night, with the hero at 360,120, the squirrel must go straight from standing to
		// running.
		map = newGame();
		map.isDay = false;
		squirrel = squirrel(map);
		map.player.x = 360;
		map.player.y = 120;
		for (int i = 0; i < 100 && squirrel.currentAnimation.name.startsWith("squirrelstand"); i++) {
			Emulator.sleep(20);
		}
		assertTrue("by night it runs at once", squirrel.currentAnimation.name.startsWith("squirrelrun"));

		map = newGame();
		squirrel = squirrel(map);
		int x = squirrel.x;
		// walkTo must leave the squirrel exactly where it was sent, one pixel further on each
		// step.
		for (int i = 1; i <= 5; i++) {
			squirrel.walkTo(x + i, squirrel.y);
			assertEquals("it stays where it walked", x + i, squirrel.x);
		}
		// The script runs with the squirrel as its subject. It shows a dialog and then calls
		// guard(), and after FIRE the squirrel must show fear.
		map.runScript("dialogBox.setText(树上有动静。);dialogBox.showDialog();squirrel.guard()", squirrel);
		Emulator.key(Emulator.FIRE);
		waitForAnimation(squirrel, "squirrelfear");
		// With the chance at 0, the next map must have no squirrel; later newGame calls set the
		// chance back to 100.
		Share.squirrelAppearChance = 0;
		TextRenderer.getInstance().setScreen(new TransitionScreen((SaveRecord) null));
		assertEquals(null, squirrel((RolePlayingCanvas) Emulator.waitForScreen(RolePlayingCanvas.class)));
	}

	@Test
	public void dayTurnsToNightAndBack() throws Throwable {
		Emulator.run(MapTest.class, "dayAndNight");
	}

	/**
	 * Share values outlive the scenario in the shared game. The night is set to 200 and must be
	 * seen as lasting 150 to 1000 ms, which allows for polling. At the end dayTime is set to 90000
	 * for the scenarios that follow.
	 */
	public static void dayAndNight() {
		Share.dayTime = 300;
		Share.nightTime = 200;
		RolePlayingCanvas map = newGame();
		assertTrue(map.isDay);
		Emulator.waitFor(map, "isDay", Boolean.FALSE);
		long turned = System.currentTimeMillis();
		Emulator.waitFor(map, "isDay", Boolean.TRUE);
		long night = System.currentTimeMillis() - turned;
		assertTrue(night >= 150 && night < 1000);
		Share.dayTime = 90000;
	}

	@Test
	public void theGuardsBattleReturnsToTheMap() throws Throwable {
		Emulator.run(MapTest.class, "battle");
	}

	public static void battle() {
		RolePlayingCanvas map = newGame();
		MapActor guard = npc(map, 2);
		// The guard stands still, night is set, and the hero waits 20 pixels to its left facing
		// it. Two FIRE presses must lead to a BattleCanvas whose host is this map and which takes
		// isDay false from it.
		guard.speed = 0;
		map.isDay = false;
		Hero hero = (Hero) Emulator.get(map, "hero");
		int gold = hero.gold;
		map.player.x = guard.x - 20;
		map.player.y = guard.y;
		map.player.dir = 8;
		Emulator.key(Emulator.FIRE);
		Emulator.key(Emulator.FIRE);
		BattleCanvas battle = (BattleCanvas) Emulator.waitForScreen(BattleCanvas.class);
		assertTrue(battle.host == map);
		assertEquals(Boolean.FALSE, Emulator.get(battle, "isDay"));
		DialogBox dialog = (DialogBox) Emulator.get(battle, "dialogBox");
		Emulator.waitFor(dialog, "open", Boolean.TRUE);
		for (int i = 0; i < 20 && dialog.isVisible(); i++) {
			Emulator.key(Emulator.FIRE);
		}
		// The fighter loses its rates and gets attack 5000. Enemies 0 and 1, either of which may
		// be null, lose regeneration and energy. KEY_NUM2 with full energy every 500 ms is
		// expected to end the fight within 40 rounds.
		Hero2 fighter = Emulator.hero(battle);
		Emulator.steady(fighter);
		fighter.baseAttack = 5000;
		for (int i = 0; i < 2; i++) {
			Monster enemy = Emulator.enemy(battle, i);
			if (enemy != null) {
				Emulator.steady(enemy);
				enemy.baseRegen = 0;
				enemy.setEnergy(0);
			}
		}
		// The hp set here, 7 below the fighter's, must come back unchanged in the map hero's
		// currentHp, and the win must pay gold and experience.
		int hp = fighter.hp - 7;
		fighter.setHp(hp);
		for (int i = 0; i < 40 && Emulator.screen() == battle; i++) {
			fighter.setEnergy(fighter.getMaxEnergy());
			Emulator.key(Canvas.KEY_NUM2);
			Emulator.sleep(500);
		}
		// The battle must return to the same map object with the hero where it stood, and the
		// guard's line must show that the fight is remembered.
		assertTrue("back on the map where it was", Emulator.waitForScreen(RolePlayingCanvas.class) == map);
		assertEquals(guard.x - 20, map.player.x);
		assertEquals(hp, hero.currentHp);
		assertTrue(hero.gold > gold);
		assertTrue(hero.experience > 0 || hero.level > 1);
		assertEquals("the guard remembers", "你很厉害，请过吧。", talkTo(map));
	}

	/**
	 * The caller must already have placed the hero facing the npc; the text is read right after
	 * the FIRE press.
	 */
	private static Object talkTo(RolePlayingCanvas map) {
		Emulator.key(Emulator.FIRE);
		return Emulator.get(Emulator.get(map, "dialogBox"), "text");
	}
}
