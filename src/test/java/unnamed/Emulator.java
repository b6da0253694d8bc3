/*
 * Drives the game under MicroEmulator for the tests. run boots the headless emulator once per JVM,
 * waits for the Startup MIDlet and keeps its class loader, then calls the named static scenario
 * through that loader. The other helpers work on the live engine reached through
 * TextRenderer.getInstance(). get and set read and write private fields by reflection. waitFor and
 * waitForScreen poll until a state appears, or else fail with an AssertionError. key presses and
 * releases one key. mainMenu, battle and duel steer the shared game into a known screen. Scenarios
 * begin with mainMenu, battle or waitForScreen, because key and screen use the engine instance
 * without waiting for it.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import cn.com.cyrotor.twof.system.Startup;

/**
 * Runs a test's scenario inside MicroEmulator: the game starts from its MIDlet, and the scenario
 * (a static method of the test class) runs in the MIDlet's class loader, beside the game's classes.
 */
public final class Emulator {
	/**
	 * Key codes passed straight to the engine's keyPressed and keyReleased; KeysTest pins the key
	 * bit each of them must become.
	 */
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;

	/**
	 * Class loader of the running Startup MIDlet. The first run sets it, and every later run in
	 * the same JVM reuses it, so the emulator boots only once.
	 */
	private static ClassLoader loader;

	private Emulator() {
	}

	/**
	 * The scenario must be a public, static, no-argument method of the test class. An exception it
	 * throws is taken out of the InvocationTargetException and rethrown, so JUnit reports the
	 * scenario's own assertion failure.
	 */
	public static void run(Class test, String scenario) throws Throwable {
		if (loader == null) {
			// Both the test and the main output directories go on the app classpath, so
			// loader.loadClass can find the test class beside the game's classes. The paths are
			// relative to the working directory.
			String classpath = "target" + File.separator + "test-classes" + File.pathSeparator + "target" + File.separator + "classes";
			Headless.main(new String[] {"--quiet", "--rms", "memory", "--appclasspath", classpath, Startup.class.getName()});
			// Polls up to 200 times at 50 ms, about 10 seconds, for the MIDlet to appear. If it
			// never does, loader stays null and the loadClass call below throws a
			// NullPointerException.
			for (int i = 0; i < 200 && loader == null; i++) {
				Object midlet = MIDletBridge.getCurrentMIDlet();
				// The MIDlet's class is loaded by the emulator's loader rather than this one, so
				// class names are compared instead of Class objects.
				if (midlet != null && midlet.getClass().getName().equals(Startup.class.getName())) {
					loader = midlet.getClass().getClassLoader();
				}
				Thread.sleep(50);
			}
		}
		try {
			// Loads the test class again through the MIDlet loader, so the scenario and the game
			// classes it names bind to the running game's copies.
			loader.loadClass(test.getName()).getMethod(scenario).invoke(null);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
	}

	/**
	 * A Class owner reads a static field (null receiver); any other owner reads an instance field.
	 * The lookup walks up the superclasses. A field missing all the way to the top, or any other
	 * reflection failure, becomes an IllegalStateException carrying the exception's text.
	 */
	public static Object get(Object owner, String name) {
		try {
			Class type = owner instanceof Class ? (Class) owner : owner.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException ex) {
					type = type.getSuperclass();
					if (type == null) {
						throw ex;
					}
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex.toString());
		}
	}

	/**
	 * Unlike get, this looks only at fields declared by the owner's own class, not inherited ones,
	 * and it needs an instance. Failures become IllegalStateException.
	 */
	public static void set(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (Exception ex) {
			throw new IllegalStateException(ex.toString());
		}
	}

	/**
	 * The engine's current screen, read from its private screen field; mainMenu handles the case
	 * where it is still null.
	 */
	public static ProgressBar screen() {
		return (ProgressBar) get(TextRenderer.getInstance(), "screen");
	}

	/**
	 * Polls 400 times at 25 ms, about 10 seconds. It returns only when three things hold: the
	 * screen has the given type, it reports loaded, and the engine has nothing queued in
	 * nextScreen. A screen that is about to be replaced is therefore not returned. A null engine
	 * or screen simply counts as not yet.
	 */
	public static ProgressBar waitForScreen(Class type) {
		for (int i = 0; i < 400; i++) {
			TextRenderer engine = TextRenderer.getInstance();
			ProgressBar screen = engine == null ? null : screen();
			if (type.isInstance(screen) && screen.loaded && get(engine, "nextScreen") == null) {
				return screen;
			}
			sleep(25);
		}
		throw new AssertionError("no " + type.getName() + " on the screen, but " + screen());
	}

	/**
	 * Compares with equals, so boxed values such as new Integer(1) or Boolean.FALSE must be
	 * passed. Polls 400 times at 25 ms, then reads the field once more and fails, showing both
	 * values.
	 */
	public static void waitFor(Object owner, String field, Object value) {
		for (int i = 0; i < 400 && !value.equals(get(owner, field)); i++) {
			sleep(25);
		}
		if (!value.equals(get(owner, field))) {
			throw new AssertionError(field + " is " + get(owner, field) + ", not " + value);
		}
	}

	/**
	 * Sends the press and release straight to the engine, then gives the game loop 60 ms. In a
	 * battle it also waits for keyPending to clear, so the caller sees the key's effect before
	 * asserting.
	 */
	public static void key(int keyCode) {
		TextRenderer.getInstance().keyPressed(keyCode);
		TextRenderer.getInstance().keyReleased(keyCode);
		sleep(60);
		if (screen() instanceof BattleCanvas) {
			waitFor(screen(), "keyPending", Boolean.FALSE);
		}
	}

	/**
	 * Brings the shared game to the main menu from whatever screen an earlier scenario left. It
	 * waits for the engine and mutes sound. From the intro Scene, or from no screen yet, it skips
	 * ahead with the left soft key. Any other screen that is not a MenuCanvas is replaced through
	 * new TransitionScreen(3). It then presses the right soft key, waits for state 1, and presses
	 * LEFT once per step of selectedIndex to bring the selection back to entry 0.
	 */
	public static MenuCanvas mainMenu() {
		for (int i = 0; i < 400 && TextRenderer.getInstance() == null; i++) {
			sleep(25);
		}
		TextRenderer.getInstance().soundEnabled = false;
		if (screen() instanceof Scene || screen() == null) {
			waitForScreen(Scene.class);
			key(SOFT_LEFT);
		} else if (!(screen() instanceof MenuCanvas)) {
			TextRenderer.getInstance().setScreen(new TransitionScreen(3));
		}
		MenuCanvas menu = (MenuCanvas) waitForScreen(MenuCanvas.class);
		key(SOFT_RIGHT);
		waitFor(menu, "state", new Integer(1));
		for (int i = ((Integer) get(menu, "selectedIndex")).intValue(); i > 0; i--) {
			key(LEFT);
		}
		return menu;
	}

	/**
	 * enemies must hold at least one comma. For example, "-1,8" splits into "-1" and "8", which
	 * become the TransitionScreen's third and fourth arguments, beside the script, the difficulty
	 * and the menu's hero. The method returns once a BattleCanvas is shown and its inBattle is
	 * true.
	 */
	public static BattleCanvas battle(String enemies, String script, int difficulty) {
		MenuCanvas menu = mainMenu();
		String[] lists = MathUtil.split(enemies, ",");
		TextRenderer.getInstance().setScreen(new TransitionScreen(null, lists[0], lists[1], "fogforest", true, "-1|26", script, difficulty, 0, (Hero) get(menu, "hero")));
		BattleCanvas battle = (BattleCanvas) waitForScreen(BattleCanvas.class);
		waitFor(battle, "inBattle", Boolean.TRUE);
		return battle;
	}

	/**
	 * Starts the "-1,8" battle with an empty script at difficulty 0. steady then zeroes the rates
	 * of both fighters, and enemy 0 loses its regeneration and energy, so the scenario begins from
	 * fixed numbers.
	 */
	public static BattleCanvas duel() {
		BattleCanvas battle = battle("-1,8", "", 0);
		steady(hero(battle));
		steady(enemy(battle, 0));
		enemy(battle, 0).baseRegen = 0;
		enemy(battle, 0).setEnergy(0);
		return battle;
	}

	public static Hero2 hero(BattleCanvas battle) {
		return (Hero2) get(battle, "partyMenu");
	}

	/**
	 * An index past the array throws; MapTest checks entries for null before using them.
	 */
	public static Monster enemy(BattleCanvas battle, int index) {
		return ((Monster[]) get(battle, "enemyActors"))[index];
	}

	/**
	 * Changes the unit's fields in place while the battle runs, so it works the same on the hero
	 * and on monsters.
	 */
	public static void steady(BattleUnit unit) {
		unit.baseParry = unit.baseDodge = unit.baseAccuracy = unit.baseCrit = 0;
		unit.baseValorRate = unit.baseCounterRate = unit.baseImpertinenceRate = unit.baseWeakenArmorRate = unit.baseTeleportRate = unit.baseHitAgainRate = unit.baseVengeanceRate = 0;
		unit.stats.clear();
	}

	/**
	 * Polls every 10 ms up to 1000 times, about 10 seconds, for the battle's message field. On
	 * failure the error shows inBattle, the hero's state and whether the dialog box is visible, to
	 * tell where the battle stalled.
	 */
	public static void waitForMessage(BattleCanvas battle, String message) {
		for (int i = 0; i < 1000 && !message.equals(get(battle, "message")); i++) {
			sleep(10);
		}
		if (!message.equals(get(battle, "message"))) {
			throw new AssertionError("no message " + message + ": inBattle " + battle.inBattle + ", hero state " + get(hero(battle), "state") + ", dialog " + ((DialogBox) get(battle, "dialogBox")).isVisible());
		}
	}

	/**
	 * Sets the engine's paused field directly, then gives the game loop 100 ms before the caller
	 * goes on.
	 */
	public static void freeze(boolean frozen) {
		set(TextRenderer.getInstance(), "paused", Boolean.valueOf(frozen));
		sleep(100);
	}

	/**
	 * An interruption ends the sleep early and is swallowed, which clears the thread's interrupt
	 * status.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
		}
	}
}
