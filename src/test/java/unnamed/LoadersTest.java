/*
 * Checks the resource loaders against the game's own files. PropertyFile and StringTable read
 * text, PagedText and MathUtil.wrapText break it into lines, DataPack reads chunked binary packs,
 * and AnimSet and SpriteLayout load and draw animations. Two tests run inside the emulator. The
 * third calls the loaders from the JUnit class loader, and feeds DataPack's private stream readers
 * through Trickle, which hands out at most 5 bytes per read or skip.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LoadersTest {
	@Test
	public void textResourcesLoad() throws Throwable {
		Emulator.run(LoadersTest.class, "text");
	}

	public static void text() throws IOException {
		PropertyFile config = new PropertyFile("/str/config_game.str");
		// get returns the stored text unchanged, so "screen.width/2" is not evaluated, and an
		// absent key gives null.
		assertEquals("screen.width/2", config.get("系统框X坐标"));
		assertEquals("-1", config.get("战斗数值垂直加速度"));
		assertNull(config.get("没有这个键"));
		assertEquals(3, new StringTable("/str/tips_in_loading.str").count());
		assertTrue(StringTable.readStringAt("/str/battle.str", 0).startsWith("script.openScriptList();"));
		String[] items = StringTable.readAllStrings("/str/config_item.str");
		assertEquals(8, MathUtil.split(items[items.length - 1], "|").length);
		// A missing resource must raise IOException rather than give an empty table.
		try {
			new StringTable("/str/missing.str");
			fail();
		} catch (IOException expected) {
		}
		// Each page is three characters wide and two lines plus 2 pixels high. Ten characters
		// therefore fill page 1 and page 2 with two lines each, the last line holding one
		// character. Pages count from 1, so page 3 is out of range.
		PagedText paged = new PagedText("一二三四五六七八九十", TextRenderer.textFont.stringWidth("一二三"), TextRenderer.textFont.getHeight() * 2 + 2, 2, TextRenderer.textFont);
		assertArrayEquals(new String[] {"一二三", "四五六"}, paged.getPage(1));
		assertArrayEquals(new String[] {"七八九", "十"}, paged.getPage(2));
		try {
			paged.getPage(3);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A blank line between paragraphs stays as an empty string.
		assertArrayEquals(new String[] {"ab", "", "c"}, MathUtil.wrapText("ab\n\nc", 100, TextRenderer.textFont));
	}

	@Test
	public void dataPacksAndAnimationSetsLoad() throws Throwable {
		Emulator.run(LoadersTest.class, "data");
	}

	public static void data() throws IOException {
		// readIntResource gives the chunk count. The last chunk is at count - 1, and asking for
		// index count returns null.
		int count = DataPack.readIntResource("/bin/menu.bin");
		byte[][] chunks = DataPack.readChunksResource("/bin/menu.bin");
		assertEquals(count, chunks.length);
		assertArrayEquals(chunks[count - 1], DataPack.readChunkResource("/bin/menu.bin", count - 1));
		assertNull(DataPack.readChunkResource("/bin/menu.bin", count));
		assertEquals((byte) 0x89, chunks[0][0]);

		// Animations are looked up by name, and a missing name gives null. copy must be equal to
		// the original yet hold new Animation objects.
		AnimSet menu = AnimSet.load("/ant/menu.ant");
		Animation intro = menu.getAnimation("片头");
		assertEquals(3, intro.frames.length);
		assertNull(menu.getAnimation("没有"));
		assertTrue(menu.hasId(0));
		assertFalse(menu.hasId(count));
		AnimSet copy = menu.copy();
		assertTrue(copy.equals(menu));
		assertFalse(copy.getAnimation("片头") == intro);
		assertFalse(menu.equals(AnimSet.load("/ant/share.ant")));
		SpriteLayout layout = intro.getFrame().getLayout();
		assertEquals(240, layout.width);
		assertEquals(320, layout.height);
		// A 3x2 opaque image whose six pixels are all different shades, so any turn or mirror
		// changes the drawn result.
		int[] rgb = new int[6];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = 0xff000000 | (i + 1) * 0x202020;
		}
		Image[] images = {Image.createRGBImage(rgb, 3, 2, false)};
		assertArrayEquals("transform 7 turns a clipped piece as 16 does", drawnPiece(images, 16), drawnPiece(images, 7));
	}

	/**
	 * Draws the single-piece layout with the given transform onto a blank 4x4 image and returns
	 * its 16 pixels, so two transforms can be compared pixel by pixel.
	 */
	private static int[] drawnPiece(Image[] images, int transform) {
		Image screen = Image.createImage(4, 4);
		new SpriteLayout(new int[][] {{0, 0, 0, 3, 2}}, new int[][] {{0, 0, 0, transform}}).draw(screen.getGraphics(), images, 0, 0, 0, 1, 4, 3, null, null);
		int[] pixels = new int[16];
		screen.getRGB(pixels, 0, 4, 0, 0, 4, 4);
		return pixels;
	}

	@Test
	public void packsAndTablesLoadOnThisRuntimeAndFromStreamsThatComeInPieces() throws Exception {
		assertEquals(3, new StringTable("/str/tips_in_loading.str").count());
		byte[][] chunks = DataPack.readChunksResource("/bin/menu.bin");
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		InputStream in = LoadersTest.class.getResourceAsStream("/bin/menu.bin");
		// Copies the whole pack into memory, so each private reader gets a fresh Trickle over the
		// same bytes.
		for (int b = in.read(); b != -1; b = in.read()) {
			raw.write(b);
		}
		// The stream readers are private and are reached by reflection; their results must match
		// the resource-based loaders above.
		Method all = DataPack.class.getDeclaredMethod("readChunksFromStream", InputStream.class);
		Method one = DataPack.class.getDeclaredMethod("readChunkFromStream", InputStream.class, int.class);
		all.setAccessible(true);
		one.setAccessible(true);
		assertArrayEquals(chunks, (byte[][]) all.invoke(null, new Trickle(raw.toByteArray())));
		assertArrayEquals(chunks[chunks.length - 1], (byte[]) one.invoke(null, new Trickle(raw.toByteArray()), new Integer(chunks.length - 1)));
	}

	/**
	 * Caps each bulk read and each skip at 5 bytes. A reader passes only if it keeps calling until
	 * it has the bytes or distance it needs.
	 */
	private static final class Trickle extends ByteArrayInputStream {
		Trickle(byte[] data) {
			super(data);
		}

		public int read(byte[] b, int off, int len) {
			return super.read(b, off, Math.min(len, 5));
		}

		public long skip(long n) {
			return super.skip(Math.min(n, 5));
		}
	}
}
