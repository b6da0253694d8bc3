/*
 * Puts a bare screen on the engine that records what it receives, then checks how phone key codes
 * become key bits. Each code pressed through Emulator.key must reach onSelectIndex as its bit. The
 * test expects exactly one onIdle per press. getGameAction must map bits to actions, and a key
 * held for 300 ms must call onPageStep more than twice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class KeysTest {
	@Test
	public void phoneKeysBecomeKeyBits() throws Throwable {
		Emulator.run(KeysTest.class, "keys");
	}

	public static void keys() {
		Emulator.waitForScreen(Scene.class);
		// Final so the anonymous screen can write to them; steps[0] counts onPageStep calls and
		// steps[1] counts onIdle calls.
		final Vector pressed = new Vector();
		final int[] steps = new int[2];
		TextRenderer engine = TextRenderer.getInstance();
		engine.setScreen(new ProgressBar() {
			public int getLength() {
				return 0;
			}

			public boolean isReady(int step) {
				return true;
			}

			public void onClear() {
			}

			public void paint(Graphics g) {
			}

			public void onSelectIndex(int key) {
				pressed.addElement(new Integer(key));
			}

			public void onPageStep(int key) {
				steps[0]++;
			}

			public void onIdle() {
				steps[1]++;
			}
		});
		Emulator.sleep(200);
		// codes[i] pairs with bits[i]; for example, KEY_NUM0 must arrive as 32 and FIRE as 1.
		int[] codes = {-6, -7, Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND, Emulator.UP, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT, Emulator.FIRE};
		int[] bits = {131072, 262144, 32, 64, 16384, 32768, 65536, 2, 4, 8, 16, 1};
		for (int i = 0; i < codes.length; i++) {
			Emulator.key(codes[i]);
			assertEquals(bits[i], ((Integer) pressed.lastElement()).intValue());
		}
		assertEquals(codes.length, steps[1]);
		// actions[i] is the expected getGameAction result for keys[i]; the last two bits, 32768
		// and 64, have no action and give 0.
		int[] actions = {1, 2, 2, 8, 8, 16, 16, 4, 4, 1, 131072, 262144, 0, 0};
		int[] keys = {1, 2, 128, 8, 512, 16, 2048, 4, 8192, 1024, 131072, 262144, 32768, 64};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(actions[i], engine.getGameAction(keys[i]));
		}
		// Cleared so that only the held DOWN key is counted.
		steps[0] = 0;
		engine.keyPressed(Emulator.DOWN);
		Emulator.sleep(300);
		engine.keyReleased(Emulator.DOWN);
		assertTrue("a held key steps every frame", steps[0] > 2);
	}
}
