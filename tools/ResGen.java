// Placeholder resource generator for TWOF: writes bin/*.bin, ant/*.ant and mid/cg.mid into src/main/resources.
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class ResGen {
	/**
	 * Every output path is resolved under this folder; open() and midi() create any missing parent
	 * folders.
	 */
	static final File OUT = new File("src/main/resources");
	/**
	 * A logical Java font name, so labels draw without relying on a specific installed typeface.
	 */
	static final String FONT = "SansSerif";

	/**
	 * A named rectangle relative to an anchor. It is written after each frame in an .ant file as
	 * four ints and a UTF name.
	 */
	static class Box {
		final int x;
		final int y;
		final int w;
		final int h;
		final String name;

		Box(int x, int y, int w, int h, String name) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.name = name;
		}
	}

	/**
	 * One animation frame: the layout index to show, an offset, a duration in milliseconds, a
	 * script string, and any hit boxes added by hit().
	 */
	static class Frame {
		final int layout;
		final int x;
		final int y;
		final long ms;
		final String script;
		final List<Box> hits = new ArrayList<>();

		Frame(int layout, int x, int y, long ms, String script) {
			this.layout = layout;
			this.x = x;
			this.y = y;
			this.ms = ms;
			this.script = script;
		}

		/**
		 * Returns this so a box can be chained onto f(...) in one expression.
		 */
		Frame hit(Box box) {
			hits.add(box);
			return this;
		}
	}

	/**
	 * f takes the duration before x and y, while the Frame constructor takes x and y first. This
	 * overload only reorders the arguments.
	 */
	static Frame f(int layout, long ms, int x, int y, String script) {
		return new Frame(layout, x, y, ms, script);
	}

	static Frame f(int layout, long ms, String script) {
		return new Frame(layout, 0, 0, ms, script);
	}

	/**
	 * Collects images, regions, layouts and named animations, each cited by its index in its own
	 * list. writeBin stores the images and writeAnt the rest. The image numbers inside an .ant
	 * must therefore match the image order in the .bin it is loaded with, which is sometimes
	 * written by a different Pack, as in fighters() and portraits().
	 */
	static class Pack {
		final List<byte[]> images = new ArrayList<>();
		final List<int[]> regions = new ArrayList<>();
		final List<int[]> layouts = new ArrayList<>();
		/**
		 * LinkedHashMap writes animations in insertion order; putting an existing name again
		 * replaces its frames but keeps its first position.
		 */
		final Map<String, Frame[]> anims = new LinkedHashMap<>();

		/**
		 * Returns the new image's index, which regions then cite.
		 */
		int chunk(byte[] bytes) {
			images.add(bytes);
			return images.size() - 1;
		}

		int image(BufferedImage img) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Encodes the image as PNG bytes, which become the chunk stored in the .bin.
			ImageIO.write(img, "png", bytes);
			return chunk(bytes.toByteArray());
		}

		/**
		 * A region is {image, sx, sy, w, h}, a source rectangle cut from an image index.
		 */
		int region(int image, int sx, int sy, int w, int h) {
			regions.add(new int[] {image, sx, sy, w, h});
			return regions.size() - 1;
		}

		/**
		 * A layout is a flat list of (region, x, y) triples. Calling it with no arguments gives an
		 * empty layout, used as a blank frame.
		 */
		int layout(int... pieces) {
			layouts.add(pieces);
			return layouts.size() - 1;
		}

		/**
		 * Adds a region and a one-piece layout that draws it at (x, y), and returns the layout
		 * index. For example, in share() the skip button is cut as 40x20 and drawn at (-42, -22),
		 * so its lower-right corner sits just up and left of the anchor.
		 */
		int piece(int image, int sx, int sy, int w, int h, int x, int y) {
			return layout(region(image, sx, sy, w, h), x, y);
		}

		/**
		 * Places a whole image at (x, y), adding an image, a region and a layout in one step.
		 */
		int put(BufferedImage img, int x, int y) throws IOException {
			return piece(image(img), 0, 0, img.getWidth(), img.getHeight(), x, y);
		}

		/**
		 * Every frame gets the same duration and an empty script.
		 */
		void anim(String name, long ms, int... frameLayouts) {
			Frame[] frames = new Frame[frameLayouts.length];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = f(frameLayouts[i], ms, "");
			}
			anim(name, frames);
		}

		/**
		 * Same as above, but the one Box instance is attached to every frame.
		 */
		void anim(String name, long ms, Box hit, int... frameLayouts) {
			Frame[] frames = new Frame[frameLayouts.length];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = f(frameLayouts[i], ms, "").hit(hit);
			}
			anim(name, frames);
		}

		void anim(String name, Frame... frames) {
			anims.put(name, frames);
		}

		/**
		 * Only for packs that own their images. Packs that cite another pack's images call
		 * writeAnt alone.
		 */
		void write(String name) throws IOException {
			writeBin(name);
			writeAnt(name);
		}

		/**
		 * Format: an int count, then for each image a short-length ASCII name such as 0.png, an
		 * int byte length and the PNG bytes. Names follow list order, so image i is stored as
		 * i.png.
		 */
		void writeBin(String name) throws IOException {
			try (DataOutputStream out = open("bin/" + name + ".bin")) {
				out.writeInt(images.size());
				for (int i = 0; i < images.size(); i++) {
					byte[] chunkName = (i + ".png").getBytes("US-ASCII");
					out.writeShort(chunkName.length);
					out.write(chunkName);
					out.writeInt(images.get(i).length);
					out.write(images.get(i));
				}
			}
		}

		/**
		 * Format: the region count and five ints per region; the layout count and, for each
		 * layout, a piece count and per piece the region, x, y and a zero byte; then the animation
		 * count and, for each animation, its name, an empty string and a frame count. Each frame
		 * then gives its layout, x, y, long duration, script, hit box count and boxes, and a
		 * trailing zero int.
		 */
		void writeAnt(String name) throws IOException {
			try (DataOutputStream out = open("ant/" + name + ".ant")) {
				out.writeInt(regions.size());
				for (int[] r : regions) {
					for (int v : r) {
						out.writeInt(v);
					}
				}
				out.writeInt(layouts.size());
				for (int[] l : layouts) {
					out.writeInt(l.length / 3);
					for (int i = 0; i < l.length; i += 3) {
						out.writeInt(l[i]);
						out.writeInt(l[i + 1]);
						out.writeInt(l[i + 2]);
						out.writeByte(0);
					}
				}
				out.writeInt(anims.size());
				for (Map.Entry<String, Frame[]> a : anims.entrySet()) {
					out.writeUTF(a.getKey());
					out.writeUTF("");
					out.writeInt(a.getValue().length);
					for (Frame f : a.getValue()) {
						out.writeInt(f.layout);
						out.writeInt(f.x);
						out.writeInt(f.y);
						out.writeLong(f.ms);
						out.writeUTF(f.script);
						out.writeInt(f.hits.size());
						for (Box b : f.hits) {
							out.writeInt(b.x);
							out.writeInt(b.y);
							out.writeInt(b.w);
							out.writeInt(b.h);
							out.writeUTF(b.name);
						}
						out.writeInt(0);
					}
				}
			}
		}
	}

	/**
	 * Creates the parent folders first, then opens the file for writing. The caller must close the
	 * stream, which every caller does with try-with-resources.
	 */
	static DataOutputStream open(String path) throws IOException {
		File file = new File(OUT, path);
		file.getParentFile().mkdirs();
		return new DataOutputStream(new FileOutputStream(file));
	}

	/**
	 * Fills a rectangle, draws a one-pixel border just inside the edge at (w - 1, h - 1), and
	 * centres optional text; a null text skips the label. Colours keep their alpha, so a fill of 0
	 * gives the transparent background used for text-only labels.
	 */
	static BufferedImage box(int w, int h, int fill, int border, String text, int textColor, int size) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(fill, true));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(border, true));
		g.drawRect(0, 0, w - 1, h - 1);
		if (text != null) {
			label(g, text, w / 2, h / 2, textColor, size);
		}
		g.dispose();
		return img;
	}

	/**
	 * Centres the text on (cx, cy). x moves left by half the measured width, and the baseline sits
	 * (ascent - descent) / 2 below cy, so the glyph body straddles the centre line.
	 */
	static void label(Graphics2D g, String text, int cx, int cy, int color, int size) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(FONT, Font.PLAIN, size));
		g.setColor(new Color(color, true));
		int tw = g.getFontMetrics().stringWidth(text);
		g.drawString(text, cx - tw / 2, cy + (g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
	}

	/**
	 * An 8x6 triangle built row by row: row r spans x from r to 7 - r, so the row widths are 8, 6,
	 * 4 and 2. With down it fills y 1 to 4, widest at the top; otherwise y 4 down to 1, widest at
	 * the bottom.
	 */
	static BufferedImage arrow(boolean down, int color) {
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB);
		for (int row = 0; row < 4; row++) {
			int y = down ? row + 1 : 4 - row;
			for (int x = row; x < 8 - row; x++) {
				img.setRGB(x, y, color);
			}
		}
		return img;
	}

	/**
	 * A 48x48 disc with an inner ring, a cross through the centre and a white label.
	 */
	static BufferedImage wheel(int rim, int spoke, String text) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(rim));
		g.fillOval(1, 1, 46, 46);
		g.setColor(new Color(spoke));
		g.drawOval(4, 4, 39, 39);
		g.drawLine(24, 4, 24, 43);
		g.drawLine(4, 24, 43, 24);
		label(g, text, 24, 24, 0xFFFFFFFF, 10);
		g.dispose();
		return img;
	}

	/**
	 * A 12x12 border tile: a 3-pixel band in the inner colour on every side, then an outline and
	 * 4x4 corner squares in the outer colour. frameSet() cuts it into corners and edges.
	 */
	static BufferedImage frame(int outer, int inner) {
		BufferedImage img = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(inner));
		g.fillRect(0, 0, 12, 3);
		g.fillRect(0, 9, 12, 3);
		g.fillRect(0, 0, 3, 12);
		g.fillRect(9, 0, 3, 12);
		g.setColor(new Color(outer));
		g.drawRect(0, 0, 11, 11);
		g.fillRect(0, 0, 4, 4);
		g.fillRect(8, 0, 4, 4);
		g.fillRect(0, 8, 4, 4);
		g.fillRect(8, 8, 4, 4);
		g.dispose();
		return img;
	}

	/**
	 * Eight one-frame animations named by prefix plus a position word. Corners are the 6x6
	 * quarters, and edges are 4-pixel slices from the middle of each side. Negative offsets anchor
	 * right and bottom pieces at their far edge: the lower-right corner is drawn at (-6, -6), so
	 * its last pixel meets the anchor.
	 */
	static void frameSet(Pack p, String prefix, int image) {
		p.anim(prefix + "左上", 1000, p.piece(image, 0, 0, 6, 6, 0, 0));
		p.anim(prefix + "右上", 1000, p.piece(image, 6, 0, 6, 6, -6, 0));
		p.anim(prefix + "左下", 1000, p.piece(image, 0, 6, 6, 6, 0, -6));
		p.anim(prefix + "右下", 1000, p.piece(image, 6, 6, 6, 6, -6, -6));
		p.anim(prefix + "上", 1000, p.piece(image, 4, 0, 4, 3, 0, 0));
		p.anim(prefix + "下", 1000, p.piece(image, 4, 9, 4, 3, 0, -3));
		p.anim(prefix + "左", 1000, p.piece(image, 0, 4, 3, 4, 0, 0));
		p.anim(prefix + "右", 1000, p.piece(image, 9, 4, 3, 4, -3, 0));
	}

	static void share() throws IOException {
		Pack p = new Pack();
		// An empty layout, used below as the blank half of the blinking arrow and the last step of
		// the fade-in.
		int empty = p.layout();
		int skip = p.image(box(40, 20, 0xFF303048, 0xFFC8B080, "跳过", 0xFFFFFF00, 12));
		p.anim("跳过", 1000, p.piece(skip, 0, 0, 40, 20, -42, -22));
		int slider = p.image(box(4, 40, 0xFFC8B080, 0xFF806030, null, 0, 0));
		p.anim("滑动块", 1000, p.piece(slider, 0, 0, 4, 40, 0, 0));
		int down = p.image(arrow(true, 0xFFFFFF00));
		int up = p.image(arrow(false, 0xFFFFFF00));
		// Alternates the arrow and nothing every 300 ms.
		p.anim("箭头", 300, p.piece(down, 0, 0, 8, 6, 0, 0), empty);
		p.anim("箭头上", 1000, p.piece(up, 0, 0, 8, 6, -4, -3));
		p.anim("箭头下", 1000, p.piece(down, 0, 0, 8, 6, -4, -3));
		int dark = p.image(wheel(0xFF404060, 0xFF808090, "命运"));
		int bright = p.image(wheel(0xFFE0B040, 0xFFFFF0C0, "命运"));
		p.anim("命运之轮暗", 1000, p.piece(dark, 0, 0, 48, 48, -56, -56));
		p.anim("命运之轮亮", 1000, p.piece(bright, 0, 0, 48, 48, -56, -56));
		int bar = p.image(box(240, 6, 0xFF40A0E0, 0xFFFFFFFF, null, 0, 0));
		p.anim("进度条", 1000, p.piece(bar, 0, 0, 240, 6, -240, -6));
		BufferedImage line = box(12, 4, 0xFF806030, 0xFFC8B080, null, 0, 0);
		int divider = p.image(line);
		p.anim("分割线左", 1000, p.piece(divider, 0, 0, 4, 4, 0, 0));
		p.anim("分割线右", 1000, p.piece(divider, 8, 0, 4, 4, -4, 0));
		p.anim("分割线中", 1000, p.piece(divider, 4, 0, 4, 4, 0, 0));
		frameSet(p, "对话框", p.image(frame(0xFF806030, 0xFFC8B080)));
		frameSet(p, "头像框", p.image(frame(0xFF305080, 0xFF80B0E0)));
		// Six 16x16 tiles set only in the alpha byte, so each is black at that opacity. The alphas
		// rise to 255 and then fall.
		int[] alphas = {64, 128, 192, 255, 170, 85};
		BufferedImage strip = new BufferedImage(16 * alphas.length, 16, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < alphas.length; i++) {
			for (int y = 0; y < 16; y++) {
				for (int x = 0; x < 16; x++) {
					strip.setRGB(i * 16 + x, y, alphas[i] << 24);
				}
			}
		}
		int fades = p.image(strip);
		int[] tiles = new int[alphas.length];
		for (int i = 0; i < alphas.length; i++) {
			tiles[i] = p.piece(fades, i * 16, 0, 16, 16, 0, 0);
		}
		// Both fade-outs step alpha through 64, 128, 192 and 255. The fade-in steps through 255,
		// 170 and 85 and ends on the empty layout.
		p.anim("淡出1", 80, tiles[0], tiles[1], tiles[2], tiles[3]);
		p.anim("淡出2", 80, tiles[0], tiles[1], tiles[2], tiles[3]);
		p.anim("淡入", 80, tiles[3], tiles[4], tiles[5], empty);
		// The half-dark overlay reuses the 128-alpha tile.
		p.anim("半黑", 1000, tiles[1]);
		p.write("share");
	}

	/**
	 * A full 240x320 screen with a vertical gradient, a border and two centred labels.
	 */
	static BufferedImage screen(int top, int bottom, String title, String subtitle) {
		BufferedImage img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(top), 0, 320, new Color(bottom)));
		g.fillRect(0, 0, 240, 320);
		g.setColor(new Color(0xC8B080));
		g.drawRect(0, 0, 239, 319);
		label(g, title, 120, 90, 0xFFFFE080, 32);
		label(g, subtitle, 120, 130, 0xFFC8B080, 20);
		g.dispose();
		return img;
	}

	static void menu() throws IOException {
		Pack p = new Pack();
		int bg = p.image(screen(0xFF101830, 0xFF000000, "TWOF", "天问"));
		p.anim("背景", 1000, p.piece(bg, 0, 0, 240, 320, 0, 0));
		String[] entries = {"新的旅途", "回到过去", "设置", "帮助信息", "关于我们", "离开"};
		for (String entry : entries) {
			int img = p.image(box(120, 28, 0xFF4A8904, 0xFF8AFF00, entry, 0xFFFFFFFF, 16));
			// Every entry shares the offset (60, 200) and the 120x28 size of the flash overlay
			// below.
			p.anim(entry, 1000, p.piece(img, 0, 0, 120, 28, 60, 200));
		}
		int flash = p.image(box(120, 28, 0xFFF0F0FF, 0xFFFFFFFF, null, 0, 0));
		p.anim("闪光", 100, p.piece(flash, 0, 0, 120, 28, 60, 200));
		int[] intro = new int[3];
		for (int i = 0; i < 3; i++) {
			// Each intro screen adds i * 0x000818 to the top colour, so the three gradients differ
			// slightly.
			int img = p.image(screen(0xFF302010 + i * 0x000818, 0xFF000000, "片头 " + (i + 1) + "/3", "TWOF"));
			intro[i] = p.piece(img, 0, 0, 240, 320, 0, 0);
		}
		p.anim("片头", 1200, intro);
		p.write("menu");
	}

	/**
	 * Builds one track at 480 ticks per quarter note. It holds a tempo meta event (type 0x51) with
	 * a three-byte value, program changes 48 and 32 for channels 0 and 1, sixteen melody notes one
	 * quarter apart, and four bass notes 1920 ticks apart. The file is written as MIDI type 0.
	 */
	static void midi() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track track = seq.createTrack();
		byte[] tempo = {0x07, (byte) 0xA1, 0x20};
		track.add(new MidiEvent(new MetaMessage(0x51, tempo, 3), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 48, 0), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 1, 32, 0), 0));
		int[] melody = {69, 72, 74, 76, 74, 72, 69, 67, 69, 72, 76, 79, 76, 74, 72, 69};
		for (int i = 0; i < melody.length; i++) {
			// Each melody note lasts 440 of its 480 ticks, leaving a short gap before the next
			// one.
			note(track, 0, melody[i], 90, i * 480, 440);
		}
		int[] bass = {45, 41, 43, 45};
		for (int i = 0; i < bass.length; i++) {
			note(track, 1, bass[i], 80, i * 1920, 1800);
		}
		File file = new File(OUT, "mid/cg.mid");
		file.getParentFile().mkdirs();
		MidiSystem.write(seq, 0, file);
	}

	/**
	 * Adds a note-on at tick and a note-off on the same channel and key length ticks later.
	 */
	static void note(Track track, int channel, int key, int velocity, long tick, long length) throws Exception {
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, key, velocity), tick));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, key, 0), tick + length));
	}

	static final int SKIN = 0xFFF0C8A0;
	static final int DARK = 0xFF202020;
	/**
	 * Seventeen pose names in sheet order; the two fade entries share one name. The index
	 * constants below must keep this order.
	 */
	static final String[] POSES = {"stand", "breath", "walk", "step", "fade", "fade", "hit", "reel", "jink", "fall", "kneel", "dead", "ready", "strike", "follow", "cast", "throw"};
	static final int STAND = 0, BREATH = 1, WALK = 2, STEP = 3, FADE1 = 4, FADE2 = 5, HIT = 6, REEL = 7, JINK = 8, FALL = 9, KNEEL = 10, DEAD = 11, READY = 12, STRIKE = 13, FOLLOW = 14, CAST = 15, THROW = 16;
	/**
	 * Per pose: {x shift, vertical drop, limb angle in degrees, alpha}. human() and wolf() read
	 * the first three, and sheet() uses the fourth as opacity. For example, the second fade pose
	 * draws the standing figure at 70/255.
	 */
	static final int[][] POSE = {{0, 0, -30, 255}, {0, 1, -20, 255}, {3, 0, -55, 255}, {-2, 0, -5, 255}, {0, 0, -30, 150}, {0, 0, -30, 70}, {-3, 2, 60, 255}, {-6, 4, 85, 255}, {-5, 12, 30, 255}, {-4, 8, -80, 255}, {-2, 22, -90, 255}, {0, 0, 0, 255}, {-2, 0, 120, 255}, {5, 2, 0, 255}, {3, 4, -45, 255}, {0, 0, 90, 255}, {2, 0, 25, 255}};

	static void shape(Graphics2D g, Shape s, int fill, int border) {
		g.setColor(new Color(fill, true));
		g.fill(s);
		g.setColor(new Color(border, true));
		g.draw(s);
	}

	/**
	 * Draws from (x, y) at the given angle. Screen y grows downward, so the sine is subtracted,
	 * and dir mirrors only the horizontal part. StrictMath gives the same rounded endpoints on
	 * every JVM.
	 */
	static void line(Graphics2D g, int color, int x, int y, double degrees, int length, int dir) {
		double a = StrictMath.toRadians(degrees);
		g.setColor(new Color(color, true));
		g.drawLine(x, y, x + (int) StrictMath.round(StrictMath.cos(a) * length * dir), y - (int) StrictMath.round(StrictMath.sin(a) * length));
	}

	/**
	 * Draws a figure facing dir (1 or -1) in a w x h cell. The dead pose is a separate lying
	 * figure and returns early. Otherwise the legs run from the hip to fixed feet, the body and
	 * head follow the pose's x shift and drop, and an arm and then a blade extend at the pose
	 * angle.
	 */
	static void human(Graphics2D g, int w, int h, int pose, int dir, int body, int trim) {
		int[] q = POSE[pose];
		int cx = w / 2 + q[0] * dir;
		int top = 10 + q[1];
		g.setStroke(new BasicStroke(3));
		if (pose == DEAD) {
			line(g, 0xFFE0E0F0, w / 2 + dir * 6, h - 3, 0, 14, dir);
			shape(g, new Rectangle(w / 2 - 12, h - 11, 24, 9), body, DARK);
			shape(g, new Ellipse2D.Float(w / 2 - dir * 17 - 6, h - 13, 12, 12), SKIN, DARK);
			return;
		}
		// Clamps the hip so the legs stay at least 6 pixels long. With h = 64 and a drop of 22
		// (kneel), top + 36 = 68, so the hip is clamped to 58.
		int hip = Math.min(top + 36, h - 6);
		g.setColor(new Color(trim));
		g.drawLine(cx, hip, w / 2 - 6, h - 2);
		g.drawLine(cx, hip, w / 2 + 6, h - 2);
		shape(g, new Rectangle(cx - 7, top + 12, 14, hip - top - 10), body, DARK);
		shape(g, new Ellipse2D.Float(cx - 6, top, 12, 12), SKIN, DARK);
		double a = StrictMath.toRadians(q[2]);
		// Repeats line()'s endpoint maths so the blade starts exactly where the arm ends.
		int hx = cx + dir * 4 + (int) StrictMath.round(StrictMath.cos(a) * 11 * dir);
		int hy = top + 17 - (int) StrictMath.round(StrictMath.sin(a) * 11);
		line(g, trim, cx + dir * 4, top + 17, q[2], 11, dir);
		line(g, 0xFFE0E0F0, hx, hy, q[2], 15, dir);
	}

	/**
	 * A four-legged figure. The pose drop is halved, and each of two leg pairs at -11 and +11 has
	 * a second leg whose foot moves with the pose x shift. A tail angled by the drop, a body, an
	 * ear, a head and a short white line at the pose angle follow.
	 */
	static void wolf(Graphics2D g, int w, int h, int pose, int dir, int body, int trim) {
		int[] q = POSE[pose];
		int cx = w / 2 + q[0] * dir;
		int top = 10 + q[1] / 2;
		g.setStroke(new BasicStroke(3));
		if (pose == DEAD) {
			shape(g, new Ellipse2D.Float(8, h - 12, 32, 10), body, DARK);
			shape(g, new Ellipse2D.Float(w / 2 + dir * 18 - 7, h - 13, 14, 10), body, DARK);
			return;
		}
		g.setColor(new Color(trim));
		for (int leg = -11; leg <= 11; leg += 22) {
			g.drawLine(cx + leg, top + 14, w / 2 + leg, h - 2);
			g.drawLine(cx + leg + (leg < 0 ? 5 : -5), top + 14, w / 2 + leg + (leg < 0 ? 4 : -4) + q[0] * dir, h - 2);
		}
		line(g, trim, cx - dir * 12, top + 8, 30 + q[1], 10, -dir);
		shape(g, new Ellipse2D.Float(cx - 14, top + 4, 28, 13), body, DARK);
		int hx = cx + dir * 15;
		shape(g, new Polygon(new int[] {hx - 5, hx, hx + 5}, new int[] {top, top - 7, top}, 3), body, DARK);
		shape(g, new Ellipse2D.Float(hx - 7, top - 2, 14, 11), body, DARK);
		g.setStroke(new BasicStroke(2));
		line(g, 0xFFF0F0F0, hx + dir * 6, top + 6, q[2], 8, dir);
	}

	/**
	 * i is the step 0 to 2 and also thickens the stroke. Kind 0 draws two nested arcs whose start
	 * angle turns 40 degrees per step. Kind 1 draws a seven-point bolt whose outer points move 3
	 * pixels per step. Kind 2 draws a triangle and two circles whose radius grows by 5 per step.
	 */
	static void effect(Graphics2D g, int kind, int i) {
		g.setStroke(new BasicStroke(2 + i));
		if (kind == 0) {
			g.setColor(new Color(0xFF8090A0));
			g.drawArc(4 + i * 3, 6, 32 - i * 3, 28, 110 - i * 40, 130);
			g.setColor(new Color(0xFFF0F8FF));
			g.drawArc(8 + i * 3, 9, 26 - i * 3, 22, 110 - i * 40, 130);
		} else if (kind == 1) {
			int s = (i - 1) * 3;
			shape(g, new Polygon(new int[] {24 + s, 12, 19, 10 - s, 30, 22, 33 + s}, new int[] {0, 20, 20, 39, 16, 16, 0}, 7), 0xFFFFF040, 0xFFC08000);
		} else {
			int r = 10 + i * 5;
			shape(g, new Polygon(new int[] {20 - r / 2, 20 + (i - 1) * 4, 20 + r / 2}, new int[] {39, 39 - 2 * r + 4, 39}, 3), 0xFFFF8020, 0xFFC02000);
			shape(g, new Ellipse2D.Float(20 - r / 2f, 39 - r, r, r), 0xFFFFA030, 0xFFC02000);
			shape(g, new Ellipse2D.Float(20 - r / 4f, 39 - r / 2f, r / 2f, r / 2f), 0xFFFFF080, 0xFFFFC040);
		}
	}

	/**
	 * Lays out the 17 poses on a 9-column grid of w x h cells over two rows; pose 13, for example,
	 * goes to column 4, row 1. With effects, a third row 40 pixels high holds nine 40x40 effect
	 * frames, three per kind, which exactly fill the 360-pixel width when w is 40.
	 */
	static BufferedImage sheet(int w, int h, int dir, int body, int trim, boolean wolf, boolean effects) {
		BufferedImage img = new BufferedImage(9 * w, 2 * h + (effects ? 40 : 0), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < POSES.length; i++) {
			// create(x, y, w, h) moves the origin and clips, so each pose draws in its own cell
			// coordinates and cannot spill into a neighbour.
			Graphics2D c = (Graphics2D) g.create(i % 9 * w, i / 9 * h, w, h);
			c.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, POSE[i][3] / 255f));
			if (wolf) {
				wolf(c, w, h, i, dir, body, trim);
			} else {
				human(c, w, h, i, dir, body, trim);
			}
			label(c, POSES[i], w / 2, 5, 0xFFFFFFFF, 7);
			c.dispose();
		}
		for (int i = 0; effects && i < 9; i++) {
			Graphics2D c = (Graphics2D) g.create(i * 40, 2 * h, 40, 40);
			effect(c, i / 3, i % 3);
			c.dispose();
		}
		g.dispose();
		return img;
	}

	/**
	 * Builds a hit script whose arguments name the hit1, hit3 and jink animations that fighter()
	 * registers.
	 */
	static String hit(int damage) {
		return "target.beAttacked(hit1,hit3,jink);attacker.attack(" + damage + ")";
	}

	/**
	 * Adds a talent check and, when a magic name is given, a magic play in front of the hit
	 * script. It is used on the first damaging frame of each attack.
	 */
	static String first(String magic, int damage) {
		return "target.checkTalent();" + (magic == null ? "" : "target.playMagic(" + magic + ");") + hit(damage);
	}

	/**
	 * Registers the animations every fighter pack shares. Each pose becomes a piece cut from the
	 * sheet and anchored at bottom centre (-w/2, -h). The returned array maps pose index to layout
	 * index for the attack builders. The shadow cites image 0, which relies on fighters() storing
	 * the shadow first.
	 */
	static int[] fighter(Pack p, int image, int w, int h, int dir) {
		int empty = p.layout();
		p.anim("shadow", 1000, p.piece(0, 0, 0, 40, 10, -20, -5));
		int[] s = new int[POSES.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = p.piece(image, i % 9 * w, i / 9 * h, w, h, -w / 2, -h);
		}
		p.anim("stand", 300, s[STAND], s[BREATH]);
		p.anim("move", 100, s[WALK], s[STEP]);
		p.anim("moveback", 100, s[STEP], s[WALK]);
		p.anim("disappear", 80, s[FADE1], s[FADE2], empty);
		p.anim("comeout", 80, empty, s[FADE2], s[FADE1]);
		p.anim("hit1", 150, s[HIT], s[REEL]);
		// hit3 and jink push the figure back against its facing: -8 * dir is -8 for a fighter with
		// dir 1 and +8 for one with dir -1.
		p.anim("hit3", f(s[HIT], 150, -8 * dir, 0, ""), f(s[REEL], 150, -8 * dir, 0, ""), f(s[HIT], 150, ""));
		p.anim("jink", f(s[JINK], 150, -12 * dir, 0, ""), f(s[BREATH], 150, -12 * dir, 0, ""));
		p.anim("dying_normal", 200, s[HIT], s[FALL], s[KNEEL]);
		p.anim("dying_fly", f(s[REEL], 200, ""), f(s[FALL], 200, -10 * dir, 0, ""), f(s[KNEEL], 200, -20 * dir, 0, ""));
		p.anim("dead", 1000, s[DEAD]);
		return s;
	}

	/**
	 * Three frames: a wind-up of ready ms, the given pose for 80 ms carrying the script, then a
	 * follow-through of follow ms.
	 */
	static void swing(Pack p, int[] s, String name, long ready, int pose, String script, long follow) {
		p.anim(name, f(s[READY], ready, ""), f(s[pose], 80, script), f(s[FOLLOW], follow, ""));
	}

	/**
	 * Two strikes of 15 damage each; only the first runs the talent check.
	 */
	static void combo(Pack p, int[] s, String name) {
		p.anim(name, f(s[READY], 100, ""), f(s[STRIKE], 80, first(null, 15)), f(s[READY], 120, ""), f(s[STRIKE], 80, hit(15)), f(s[FOLLOW], 150, ""));
	}

	/**
	 * Moves the camera on the cast frame, then strikes with magic and 0 damage, adds a second
	 * 0-damage hit and holds the stand pose.
	 */
	static void ultimate(Pack p, int[] s, String name, String magic) {
		p.anim(name, f(s[CAST], 150, "camera.moveCameraToTarget()"), f(s[STRIKE], 80, first(magic, 0)), f(s[FOLLOW], 120, hit(0)), f(s[STAND], 250, ""));
	}

	static void fighters() throws IOException {
		// Every fighter .ant cites this one .bin by number: image 0 is the shadow, 1 the hero
		// sheet with the effect row, and 2 and 3 the two enemy sheets drawn with dir -1. The packs
		// below own no images.
		Pack bin = new Pack();
		BufferedImage shadow = new BufferedImage(40, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = shadow.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0, 0, 0, 110));
		g.fillOval(0, 0, 40, 10);
		g.dispose();
		bin.image(shadow);
		bin.image(sheet(40, 64, 1, 0xFF3868C8, 0xFF203050, false, true));
		bin.image(sheet(40, 64, -1, 0xFFA04830, 0xFF503018, false, false));
		bin.image(sheet(48, 40, -1, 0xFF909090, 0xFF585858, true, false));
		bin.writeBin("fighter");
		Pack simon = new Pack();
		int[] s = fighter(simon, 1, 40, 64, 1);
		swing(simon, s, "attack1", 120, STRIKE, first(null, 20), 200);
		combo(simon, s, "attack2");
		swing(simon, s, "attack3", 150, THROW, first("刃", 15), 200);
		swing(simon, s, "attack4", 200, STRIKE, first(null, 25), 250);
		ultimate(simon, s, "ultimate1", "雷");
		// The last frame sets the vertical angle back to 0 after the first frame changed it.
		simon.anim("ultimate2", f(s[CAST], 200, "camera.setVerticalAngle(20)"), f(s[STRIKE], 80, first("火", 0)), f(s[FOLLOW], 120, hit(0)), f(s[STRIKE], 120, hit(0)), f(s[CAST], 300, "camera.setVerticalAngle(0)"));
		simon.writeAnt("fight_simon");
		Pack bandit = new Pack();
		s = fighter(bandit, 2, 40, 64, -1);
		swing(bandit, s, "slash", 120, STRIKE, first(null, 20), 200);
		swing(bandit, s, "kick", 200, THROW, first(null, 20), 250);
		ultimate(bandit, s, "rage", "火");
		bandit.writeAnt("fight_enemy_8");
		Pack wolf = new Pack();
		s = fighter(wolf, 3, 48, 40, -1);
		swing(wolf, s, "bite", 120, STRIKE, first(null, 20), 200);
		combo(wolf, s, "claw");
		ultimate(wolf, s, "howl", "雷");
		wolf.writeAnt("fight_enemy_3");
		// Spell k cuts cells 3k to 3k + 2 from the hero sheet's effect row at y 128, which is 2 *
		// 64, so the spell order matches the kind order in effect().
		Pack magic = new Pack();
		String spells = "刃雷火";
		for (int k = 0; k < spells.length(); k++) {
			int[] frames = new int[3];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = magic.piece(1, (k * 3 + i) * 40, 128, 40, 40, -20, -52);
			}
			magic.anim(spells.substring(k, k + 1), 80, frames);
		}
		magic.writeAnt("magic");
	}

	/**
	 * Two 64x80 portrait cells side by side. The second has larger eyes, an open mouth and a red
	 * mark; the name is printed under both.
	 */
	static BufferedImage face(int bg, int hair, String name) {
		BufferedImage img = new BufferedImage(128, 80, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < 2; i++) {
			Graphics2D c = (Graphics2D) g.create(i * 64, 0, 64, 80);
			shape(c, new Rectangle(0, 0, 63, 79), bg, 0xFFC8B080);
			shape(c, new Ellipse2D.Float(14, 12, 36, 44), SKIN, DARK);
			c.setColor(new Color(hair));
			c.fillArc(12, 8, 40, 30, 0, 180);
			int eye = 3 + i * 3;
			shape(c, new Ellipse2D.Float(25 - eye / 2f, 32 - eye / 2f, eye, eye), DARK, DARK);
			shape(c, new Ellipse2D.Float(39 - eye / 2f, 32 - eye / 2f, eye, eye), DARK, DARK);
			shape(c, i == 0 ? new Rectangle(27, 45, 10, 1) : new Ellipse2D.Float(29, 42, 6, 8), 0xFF803030, 0xFF602020);
			label(c, name, 32, 68, 0xFFFFFFFF, 12);
			if (i == 1) {
				label(c, "!", 55, 12, 0xFFFF4040, 18);
			}
			c.dispose();
		}
		g.dispose();
		return img;
	}

	static void portraits() throws IOException {
		Pack bin = new Pack();
		// Portrait i becomes image i of the shared portrait .bin, so each person's .ant cites
		// piece(i, ...). The .bin is written after the loop, once it holds all four.
		String[][] people = {{"simon", "西蒙"}, {"npc_26", "长老"}, {"npc_1", "村民"}, {"npc_2", "守卫"}};
		int[][] colours = {{0xFF3050A0, 0xFF402010}, {0xFF308040, 0xFFF0F0F0}, {0xFF806040, 0xFF201810}, {0xFF804040, 0xFF909098}};
		for (int i = 0; i < people.length; i++) {
			bin.image(face(colours[i][0], colours[i][1], people[i][1]));
			Pack p = new Pack();
			p.anim("普通", 1000, p.piece(i, 0, 0, 64, 80, 4, -84));
			p.anim("惊讶", 1000, p.piece(i, 64, 0, 64, 80, 4, -84));
			p.writeAnt("portrait_" + people[i][0]);
		}
		bin.writeBin("portrait");
	}

	/**
	 * A triangle that fills the image with its point at the bottom.
	 */
	static BufferedImage tri(int w, int h, int color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		shape(g, new Polygon(new int[] {0, w - 1, w / 2}, new int[] {0, 0, h - 1}, 3), color, DARK);
		g.dispose();
		return img;
	}

	/**
	 * Renders the glyphs into one strip of w-wide cells and registers one animation per glyph,
	 * named prefix plus the character. With w = 7, HP7 is cut from x 49 to 55.
	 */
	static void digits(Pack p, String prefix, String glyphs, int w, int h, int color, int size) throws IOException {
		BufferedImage img = new BufferedImage(w * glyphs.length(), h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < glyphs.length(); i++) {
			label(g, glyphs.substring(i, i + 1), i * w + w / 2, h / 2, color, size);
		}
		g.dispose();
		int image = p.image(img);
		for (int i = 0; i < glyphs.length(); i++) {
			p.anim(prefix + glyphs.charAt(i), 1000, p.piece(image, i * w, 0, w, h, 0, 0));
		}
	}

	/**
	 * Registers a steady bar and a blinking version that alternates the flash colour with the
	 * steady layout every 150 ms.
	 */
	static void bar(Pack p, String name, int w, int h, int x, int y, int color, int flash) throws IOException {
		int fill = p.put(box(w, h, color, color, null, 0, 0), x, y);
		p.anim(name, 1000, fill);
		p.anim(name + "闪烁", 150, p.put(box(w, h, flash, flash, null, 0, 0), x, y), fill);
	}

	static void ui() throws IOException {
		Pack p = new Pack();
		// A single region placed by two layouts at different offsets.
		int hp = p.region(p.image(box(14, 10, 0, 0, "HP", 0xFFFFFFFF, 9)), 0, 0, 14, 10);
		p.anim("属性槽1文字", f(p.layout(hp, 28, 2), 1000, "44,2,7,10"));
		p.anim("HP字", f(p.layout(hp, 0, 0), 1000, "20,0,7,10,72,0"));
		for (String name : new String[] {"西蒙", "山贼", "野狼"}) {
			p.anim(name, 1000, p.put(box(26, 12, 0, 0, name, 0xFFFFFFFF, 11), 0, 0));
		}
		p.anim("属性槽1", 1000, p.put(box(120, 6, 0xFF202020, 0xFFFFFFFF, null, 0, 0), 0, 14));
		bar(p, "EN", 118, 4, 1, 15, 0xFFFFD800, 0xFFFFFFE0);
		p.anim("属性槽2文字", 1000, p.put(box(14, 8, 0, 0, "CT", 0xFFFFFFFF, 8), 0, 22));
		p.anim("属性槽2", 1000, p.put(box(120, 5, 0xFF202020, 0xFFFFFFFF, null, 0, 0), 0, 24));
		bar(p, "CT1", 118, 3, 1, 25, 0xFFFF9020, 0xFFFFE0B0);
		bar(p, "CT2", 118, 3, 1, 25, 0xFFE02020, 0xFFFFC8C8);
		// The 0xC0 alpha gives a see-through fill behind the text. The offset -74, 96 is set on
		// the frame, not on the layout.
		p.anim("绝技1", f(p.put(box(70, 14, 0xC0203040, 0xFFC8B080, "1:雷袭斩", 0xFFFFFF80, 10), 0, 0), 1000, -74, 96, ""));
		p.anim("绝技2", f(p.put(box(70, 14, 0xC0402020, 0xFFC8B080, "3:怒焰天冲", 0xFFFFC080, 10), 0, 0), 1000, -74, 96, ""));
		digits(p, "HP", "0123456789?/", 7, 10, 0xFFFFFFFF, 10);
		p.anim("HP槽", 1000, p.put(box(120, 8, 0xFF202020, 0xFFFFFFFF, null, 0, 0), 0, 10));
		p.anim("HP底", 1000, p.put(box(118, 6, 0xFF801010, 0xFF801010, null, 0, 0), 1, 11));
		p.anim("HP", 1000, p.put(box(118, 6, 0xFF30C030, 0xFF30C030, null, 0, 0), 1, 11));
		digits(p, "DMG", "0123456789", 10, 14, 0xFFFFFFFF, 14);
		digits(p, "CRT", "0123456789", 12, 16, 0xFFFFE020, 16);
		digits(p, "HEAL", "0123456789", 10, 14, 0xFF40FF40, 14);
		p.anim("HIT字", 1000, p.put(box(30, 12, 0, 0, "HIT", 0xFFFFE080, 11), 0, -12));
		digits(p, "HIT", "0123456789", 12, 17, 0xFFFFE080, 17);
		digits(p, "大HIT", "0123456789", 14, 20, 0xFFFF9020, 20);
		// Alternates a white-bordered and a yellow-bordered hint every 300 ms.
		p.anim("按键提示", 300, p.put(box(110, 16, 0xC0000000, 0xFFC8B080, "2/4/6/8 出招", 0xFFFFFFFF, 11), -55, -8), p.put(box(110, 16, 0xC0000000, 0xFFFFE080, "2/4/6/8 出招", 0xFFFFE080, 11), -55, -8));
		int arrow = p.region(p.image(tri(12, 8, 0xFFFFE000)), 0, 0, 12, 8);
		// Two layouts of one arrow 4 pixels apart make it bob every 200 ms.
		p.anim("目标选择", 200, p.layout(arrow, -6, -80), p.layout(arrow, -6, -76));
		// mirror() flips the whole banner horizontally, its text included.
		p.anim("雷袭斩提示", f(p.put(mirror(box(160, 40, 0xE0202850, 0xFFFFF060, "雷袭斩", 0xFFFFF060, 24)), 0, 0), 1000, -80, -20, ""));
		p.anim("怒焰天冲提示", f(p.put(mirror(box(160, 40, 0xE0501810, 0xFFFF9020, "怒焰天冲", 0xFFFFC040, 24)), 0, 0), 1000, -80, -20, ""));
		String[] skills = {"斩击", "突刺", "飞刃", "重击", "雷袭斩", "怒焰天冲"};
		for (int i = 0; i < skills.length; i++) {
			// The first four icons use the blue fill and the rest red, and each shows only its
			// first character.
			p.anim(skills[i], 1000, p.put(box(20, 20, i < 4 ? 0xFF305080 : 0xFF803020, 0xFFC8B080, skills[i].substring(0, 1), 0xFFFFFFFF, 12), 0, 0));
		}
		// One pack writes both files, so the image indices in fight_ui match ui.bin directly.
		p.writeBin("ui");
		p.writeAnt("fight_ui");
	}

	/**
	 * Sixteen-entry palettes. Entry 0 has zero alpha, so indexed images keep a clear background,
	 * and scenery() picks colours by position.
	 */
	static final int[] FOREST = {0x00FF00FF, 0xFF203018, 0xFF78B8F0, 0xFFB0D8F0, 0xFF5E9C58, 0xFF2F6B35, 0xFF8A6A3A, 0xFF6A4E28, 0xFFA88850, 0xFF2E5A22, 0xFF3F7F2E, 0xFF68A848, 0xFF3A6A10, 0xFF5C9A30, 0xFF8CC850, 0xFF5A3A1C};
	static final int[] FOG = {0x00FF00FF, 0xFF4C5A50, 0xFFC4CCC6, 0xFFD6DCD6, 0xFFA3B2A6, 0xFF8A9C8E, 0xFF7F8C78, 0xFF6C7866, 0xFF96A290, 0xFF5E7262, 0xFF6E8670, 0xFF8AA08A, 0xFF607A5E, 0xFF78907A, 0xFF9CB09C, 0xFF5A5448};
	static final int[] TOWER = {0x00FF00FF, 0xFF303030, 0xFF8890A0, 0xFFA8B0B8, 0xFF707880, 0xFF5A6068, 0xFF8C8C88, 0xFF686864, 0xFFB0B0AC, 0xFF505050, 0xFF6C6C6C, 0xFF909090, 0xFF585858, 0xFF787878, 0xFF9C9C9C, 0xFF484038};

	static void scenery(Graphics2D g, int layer, int[] c) {
		if (layer == 0) {
			shape(g, new Rectangle(0, 0, 240, 64), c[2], c[2]);
			shape(g, new Rectangle(0, 64, 240, 46), c[3], c[3]);
		} else if (layer == 1) {
			shape(g, new Rectangle(0, 0, 240, 96), c[6], c[6]);
			for (int y = 0, step = 6; y < 96; y += step, step += 4) {
				g.setColor(new Color(c[7]));
				g.drawLine(0, y, 239, y);
			}
			for (int i = 0; i < 30; i++) {
				shape(g, new Ellipse2D.Float(i * 67 % 240, i * 29 % 90 + 2, 4 + i % 5 * 3, 2 + i % 3), c[7 + i % 2], c[7]);
			}
			for (int i = 0; i < 12; i++) {
				int x = i * 41 % 230 + 4;
				int y = i * 37 % 80 + 12;
				g.setColor(new Color(c[13]));
				g.drawLine(x, y, x - 2, y - 5);
				g.drawLine(x, y, x + 2, y - 5);
			}
		}
		int w = layer == 2 ? 120 : layer == 3 ? 160 : 240;
		for (int dx = -w; dx <= w; dx += w) {
			for (int i = 0; layer == 0 && i < 3; i++) {
				shape(g, new Ellipse2D.Float(dx + i * 80 - 10, 60 + i % 2 * 10, 110, 90), c[4], c[1]);
			}
			for (int i = 0; layer == 0 && i < 8; i++) {
				int x = dx + i * 30 + i * 7 % 11;
				shape(g, new Rectangle(x + 6, 100, 4, 10), c[15], c[1]);
				shape(g, new Polygon(new int[] {x, x + 8, x + 16}, new int[] {102, 76 - i * 13 % 20, 102}, 3), c[5], c[1]);
			}
			for (int i = 0; layer == 2 && i < 3; i++) {
				shape(g, new Ellipse2D.Float(dx + i * 42 - 8, 6 + i % 2 * 6, 52, 44), c[10 - i % 2], c[1]);
				shape(g, new Ellipse2D.Float(dx + i * 42 + 6, 12 + i % 2 * 6, 12, 8), c[11], c[11]);
			}
			for (int i = 0; layer == 3 && i < 20; i++) {
				int x = dx + i * 8 + i * 5 % 7;
				shape(g, new Polygon(new int[] {x, x + 2 + (i % 3 - 1) * 5, x + 5}, new int[] {28, 28 - 12 - i * 7 % 14, 28}, 3), c[12 + i % 3], c[12]);
			}
		}
	}

	/**
	 * Walks the PNG chunks from offset 8, past the signature. Each chunk is length, type, data and
	 * a 4-byte CRC, hence the step of length + 12. Returns a copy of the PLTE data, three bytes
	 * per palette entry, or throws if there is none.
	 */
	static byte[] plte(byte[] png) {
		ByteBuffer buf = ByteBuffer.wrap(png);
		for (int pos = 8; pos + 8 <= png.length; pos += buf.getInt(pos) + 12) {
			if (buf.getInt(pos + 4) == 0x504C5445) {
				return Arrays.copyOfRange(png, pos + 8, pos + 8 + buf.getInt(pos));
			}
		}
		throw new IllegalStateException("no PLTE chunk");
	}

	/**
	 * Turns each RGB triple into a night tint. Brightness l uses weights 30, 59 and 11 per
	 * hundred; then red is l/5, green l/3, and blue 40 + 2l/3 capped at 255. White, with l = 255,
	 * becomes (51, 85, 210).
	 */
	static byte[] night(byte[] day) {
		byte[] out = new byte[day.length];
		for (int i = 0; i < day.length; i += 3) {
			int l = ((day[i] & 255) * 30 + (day[i + 1] & 255) * 59 + (day[i + 2] & 255) * 11) / 100;
			out[i] = (byte) (l / 5);
			out[i + 1] = (byte) (l / 3);
			out[i + 2] = (byte) Math.min(255, 40 + l * 2 / 3);
		}
		return out;
	}

	/**
	 * Draws the four layers at their sizes. When indexed, each layer is a 4-bit palette image, and
	 * a second pack collects a night palette per layer in the same order and writes it as a
	 * separate _plt .bin. Non-indexed fields get ARGB images and no night file.
	 */
	static void battlefield(String name, int[] palette, boolean indexed) throws IOException {
		Pack p = new Pack();
		Pack night = new Pack();
		int[][] sizes = {{240, 110}, {240, 96}, {120, 36}, {160, 28}};
		for (int i = 0; i < sizes.length; i++) {
			BufferedImage img = indexed ? new BufferedImage(sizes[i][0], sizes[i][1], BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, palette.length, palette, 0, true, -1, DataBuffer.TYPE_BYTE)) : new BufferedImage(sizes[i][0], sizes[i][1], BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			scenery(g, i, palette);
			g.dispose();
			int png = p.image(img);
			if (indexed) {
				// The palette is read back from the encoded PNG, so the night version follows the
				// entries the encoder actually wrote.
				night.chunk(night(plte(p.images.get(png))));
			}
		}
		p.writeBin(name + "_battlefield");
		if (indexed) {
			night.writeBin(name + "_battlefield_plt");
		}
	}

	/**
	 * Per tile kind 0 to 3: base and speckle colours. Kinds 0 and 3 share the grass colours, and
	 * kind 3 adds the blossoms.
	 */
	static final int[] GROUND = {0xFF4C9A3C, 0xFFB08850, 0xFF3870C0, 0xFF4C9A3C};
	static final int[] SPECK = {0xFF3A7F2E, 0xFF8A6A3A, 0xFF2C5CA8, 0xFF3A7F2E};
	static final int[][] BLOSSOM = {{4, 4, 0xFFE04040}, {11, 7, 0xFFF0F0F0}, {6, 12, 0xFFC060E0}};
	static final String[] FACING = {"up", "down", "left", "right"};
	static final String[] GAIT = {"stand", "walk", "run"};
	static final long[] GAIT_MS = {1000, 150, 100};
	/**
	 * Five foot poses, each two (x, y) foot points. Poses above 2 also lower the body by one
	 * pixel.
	 */
	static final int[][] FEET = {{6, 23, 10, 23}, {3, 23, 13, 23}, {7, 23, 9, 20}, {1, 22, 15, 23}, {9, 23, 5, 19}};
	/**
	 * Per facing in FACING order: three triangle vertices, shifted down with the body.
	 */
	static final int[][] NOSE = {{8, 10, 5, 13, 11, 13}, {8, 16, 5, 13, 11, 13}, {4, 13, 7, 10, 7, 16}, {12, 13, 9, 10, 9, 16}};
	/**
	 * Object positions in map pixels, each written by place().
	 */
	static final int[][] TREES = {{36, 56}, {120, 56}, {216, 56}, {300, 56}, {500, 56}, {590, 56}, {40, 470}, {150, 470}, {250, 470}, {340, 470}, {510, 470}, {600, 470}, {60, 150}, {590, 160}, {300, 380}};
	static final int[][] ROCKS = {{120, 100}, {250, 310}, {560, 300}, {480, 420}};
	static final int[][] PEOPLE = {{120, 230}, {210, 160}, {420, 240}, {170, 330}, {320, 120}};
	static final String[] ROLES = {"hero", "npc(1)", "npc(2)", "npc(3)", "squirrel"};
	/**
	 * Rectangles {x, y, w, h} in map pixels: one path across and one down. POND uses the same
	 * form.
	 */
	static final int[][] PATHS = {{0, 208, 640, 48}, {400, 0, 48, 480}};
	static final int[] POND = {64, 320, 80, 80};

	/**
	 * A 16x16 ground tile with a speckle wherever (7x + 11y) % 13 == 0, as at (0, 0) and (1, 10).
	 * Kind 2 adds light strokes, and kind 3 adds three blossoms, each with a yellow centre pixel.
	 */
	static BufferedImage tile(int kind) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, (x * 7 + y * 11) % 13 == 0 ? SPECK[kind] : GROUND[kind]);
			}
		}
		Graphics2D g = img.createGraphics();
		if (kind == 2) {
			g.setColor(new Color(0xFF90C0F0));
			g.drawLine(2, 4, 5, 4);
			g.drawLine(6, 3, 7, 3);
			g.drawLine(9, 11, 12, 11);
			g.drawLine(13, 10, 14, 10);
		}
		for (int i = 0; kind == 3 && i < BLOSSOM.length; i++) {
			int[] b = BLOSSOM[i];
			g.setColor(new Color(b[2]));
			g.drawLine(b[0] - 1, b[1], b[0] + 1, b[1]);
			g.drawLine(b[0], b[1] - 1, b[0], b[1] + 1);
			img.setRGB(b[0], b[1], 0xFFFFE040);
		}
		g.dispose();
		return img;
	}

	/**
	 * Copies pixels into a new ARGB image with x reversed.
	 */
	static BufferedImage mirror(BufferedImage img) {
		BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				out.setRGB(img.getWidth() - 1 - x, y, img.getRGB(x, y));
			}
		}
		return out;
	}

	static BufferedImage tree() {
		BufferedImage img = new BufferedImage(32, 48, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		shape(g, new Rectangle(13, 28, 6, 19), 0xFF7A5028, DARK);
		shape(g, new Ellipse2D.Float(1, 1, 30, 33), 0xFF2F7A30, 0xFF143C14);
		shape(g, new Ellipse2D.Float(7, 6, 11, 9), 0xFF4A9A40, 0xFF4A9A40);
		g.dispose();
		return img;
	}

	static BufferedImage rock() {
		BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		shape(g, new Ellipse2D.Float(0.5f, 2.5f, 23, 13), 0xFF8A8A84, 0xFF404040);
		shape(g, new Ellipse2D.Float(5, 4, 8, 4), 0xFFB4B4AC, 0xFFB4B4AC);
		g.dispose();
		return img;
	}

	/**
	 * Draws one 16x24 walker frame. facing is 0 to 3 in FACING order, and pose 0 to 4 picks the
	 * feet. Facing 0 paints the head in the trim colour, 1 adds two eyes, and 2 and 3 add one eye
	 * and a skin patch on the facing side. A spear is drawn at x 1 when facing is 2 and at x 14
	 * otherwise.
	 */
	static void walker(Graphics2D g, int facing, int pose, int body, int trim, boolean spear) {
		int[] q = FEET[pose];
		int d = pose > 2 ? 1 : 0;
		g.setStroke(new BasicStroke(2));
		g.setColor(new Color(trim));
		g.drawLine(7, 17, q[0], q[1]);
		g.drawLine(9, 17, q[2], q[3]);
		g.setStroke(new BasicStroke(1));
		shape(g, new Rectangle(4, 9 + d, 8, 8), body, DARK);
		shape(g, new Ellipse2D.Float(4, 1 + d, 8, 8), facing == 0 ? trim : SKIN, DARK);
		g.setColor(new Color(DARK));
		if (facing == 1) {
			g.fillRect(6, 4 + d, 1, 2);
			g.fillRect(9, 4 + d, 1, 2);
		} else if (facing > 1) {
			int side = facing == 2 ? -1 : 1;
			g.fillRect(8 + side * 2, 4 + d, 1, 2);
			g.setColor(new Color(SKIN));
			g.fillRect(facing == 2 ? 2 : 12, 5 + d, 2, 2);
		}
		int[] n = NOSE[facing];
		g.setColor(new Color(0xFFFFF080));
		g.fillPolygon(new int[] {n[0], n[2], n[4]}, new int[] {n[1] + d, n[3] + d, n[5] + d}, 3);
		g.drawPolygon(new int[] {n[0], n[2], n[4]}, new int[] {n[1] + d, n[3] + d, n[5] + d}, 3);
		if (spear) {
			int x = facing == 2 ? 1 : 14;
			g.setColor(new Color(0xFF8A6A3A));
			g.drawLine(x, 4, x, 22);
			shape(g, new Polygon(new int[] {x - 1, x, x + 1}, new int[] {4, 0, 4}, 3), 0xFFE0E0E8, 0xFFE0E0E8);
		}
	}

	/**
	 * Four rows by five columns: row is facing and column is pose, the same order walkerAnt()
	 * reads as s[facing][pose].
	 */
	static BufferedImage walkers(int body, int trim, boolean spear) {
		BufferedImage img = new BufferedImage(80, 96, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < 20; i++) {
			Graphics2D c = (Graphics2D) g.create(i % 5 * 16, i / 5 * 24, 16, 24);
			walker(c, i / 5, i % 5, body, trim, spear);
			c.dispose();
		}
		g.dispose();
		return img;
	}

	static BufferedImage statue() {
		BufferedImage img = new BufferedImage(16, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		shape(g, new Rectangle(4, 8, 8, 10), 0xFFA8A8A8, 0xFF505050);
		shape(g, new Ellipse2D.Float(4, 1, 8, 8), 0xFFB8B8B8, 0xFF505050);
		g.setColor(new Color(0xFF787878));
		g.drawLine(6, 10, 9, 15);
		g.fillRect(6, 4, 1, 2);
		g.fillRect(9, 4, 1, 2);
		shape(g, new Rectangle(1, 18, 13, 5), 0xFF686868, DARK);
		g.dispose();
		return img;
	}

	/**
	 * Poses 0 to 4 change the tail, body, head and legs, and pose 4 lifts the body 2 pixels. The
	 * head is drawn on the right of the local 12x10 cell.
	 */
	static void squirrel(Graphics2D g, int pose) {
		int body = 0xFF9A5A28;
		int edge = 0xFF4A2810;
		int lift = pose == 4 ? -2 : 0;
		shape(g, new Ellipse2D.Float(0, pose == 1 ? 3 : pose == 2 ? 2 : 0, 4, pose == 1 ? 6 : 7), 0xFFB87838, edge);
		shape(g, pose == 2 ? new Ellipse2D.Float(2, 5, 7, 3) : new Ellipse2D.Float(3, 4 + lift, 5, 5 - lift), body, edge);
		shape(g, new Ellipse2D.Float(pose == 2 ? 7 : 6, (pose == 2 ? 3 : 2) + lift, 4, 4), body, edge);
		g.setColor(new Color(DARK));
		g.fillRect(pose == 2 ? 9 : 8, (pose == 2 ? 4 : 3) + lift, 1, 1);
		g.setColor(new Color(edge));
		int[] legs = pose == 2 ? new int[] {2, 9} : pose == 3 ? new int[] {5, 6} : new int[] {4, 7};
		g.drawLine(legs[0], 8, legs[0], 9);
		g.drawLine(legs[1], 8, legs[1], 9);
	}

	/**
	 * Two rows of five 12x10 cells. The first row is mirrored by translating 12 and scaling x by
	 * -1. The red marks at x 61 lie outside the cells and are cut out separately by squirrelAnt().
	 */
	static BufferedImage squirrels() {
		BufferedImage img = new BufferedImage(64, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < 10; i++) {
			Graphics2D c = (Graphics2D) g.create(i % 5 * 12, i / 5 * 10, 12, 10);
			if (i < 5) {
				c.translate(12, 0);
				c.scale(-1, 1);
			}
			squirrel(c, i % 5);
			c.dispose();
		}
		shape(g, new Rectangle(61, 0, 1, 4), 0xFFFF3030, 0xFFFF3030);
		shape(g, new Rectangle(61, 6, 1, 1), 0xFFFF3030, 0xFFFF3030);
		g.dispose();
		return img;
	}

	/**
	 * Builds stand, walk and run for each facing: stand uses pose 0, walk poses 1 and 2, and run
	 * poses 3 and 4, through a * 2 - 1 and a * 2. With still, all twenty entries reuse one piece
	 * cut at (0, 0), so a single 16x24 image serves every animation. Every frame carries the given
	 * box.
	 */
	static void walkerAnt(String name, int image, Box box, boolean still) throws IOException {
		Pack p = new Pack();
		int[][] s = new int[4][5];
		for (int i = 0; i < 20; i++) {
			s[i / 5][i % 5] = still && i > 0 ? s[0][0] : p.piece(image, still ? 0 : i % 5 * 16, still ? 0 : i / 5 * 24, 16, 24, -8, -24);
		}
		for (int a = 0; a < GAIT.length; a++) {
			for (int d = 0; d < FACING.length; d++) {
				p.anim(GAIT[a] + "_" + FACING[d], GAIT_MS[a], box, a == 0 ? new int[] {s[d][0]} : new int[] {s[d][a * 2 - 1], s[d][a * 2]});
			}
		}
		p.writeAnt(name);
	}

	/**
	 * The first row holds the mirrored cells and the second the plain ones, and k alternates
	 * between them. The fear animation stacks the squirrel and the mark region in each layout,
	 * with the mark moving between y -19, -22 and -20.
	 */
	static void squirrelAnt(int image) throws IOException {
		Pack p = new Pack();
		int bang = p.region(image, 60, 0, 4, 8);
		int[][] s = new int[2][5];
		for (int i = 0; i < 10; i++) {
			s[i / 5][i % 5] = p.region(image, i % 5 * 12, i / 5 * 10, 12, 10);
		}
		for (int k = 0; k < 6; k++) {
			int[] q = s[k % 2];
			String side = k % 2 == 0 ? "_left" : "_right";
			if (k < 2) {
				p.anim("squirrelstand" + side, 400, p.layout(q[0], -6, -10), p.layout(q[1], -6, -10));
			} else if (k < 4) {
				p.anim("squirrelrun" + side, 100, p.layout(q[2], -6, -10), p.layout(q[3], -6, -10));
			} else {
				p.anim("squirrelfear" + side, 200, p.layout(q[4], -6, -10, bang, -2, -19), p.layout(q[4], -6, -11, bang, -2, -22), p.layout(q[0], -6, -10, bang, -2, -20));
			}
		}
		p.writeAnt("squirrel");
	}

	/**
	 * A half-open test: x in [r0, r0 + r2) and y in [r1, r1 + r3).
	 */
	static boolean inside(int x, int y, int[] r) {
		return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
	}

	/**
	 * A 40x30 grid of 16-pixel tiles covering 640x480. Pond tiles are 2 and path tiles 1; any
	 * other tile is 3 when the low four bits of its mixed hash are zero, else 0. Each tile is
	 * tested at its top-left pixel, and the hash uses only row and column, so every run gives the
	 * same grid.
	 */
	static short[][] forest() {
		short[][] grid = new short[30][40];
		for (int r = 0; r < 30; r++) {
			for (int c = 0; c < 40; c++) {
				// The products overflow and wrap in int arithmetic as part of the mixing.
				int h = (c * 374761393 + r * 668265263) ^ 0x5F3759DF;
				h = (h ^ h >>> 13) * 1274126177;
				boolean path = inside(c * 16, r * 16, PATHS[0]) || inside(c * 16, r * 16, PATHS[1]);
				grid[r][c] = (short) (inside(c * 16, r * 16, POND) ? 2 : path ? 1 : ((h ^ h >>> 16) & 15) == 0 ? 3 : 0);
			}
		}
		return grid;
	}

	/**
	 * An object record: the animation index in map.ant, the x and y position, and a name.
	 */
	static void place(DataOutputStream out, int anim, int[] at, String name) throws IOException {
		out.writeInt(anim);
		out.writeInt(at[0]);
		out.writeInt(at[1]);
		out.writeUTF(name);
	}

	static void area(DataOutputStream out, int x, int y, int w, int h, String name) throws IOException {
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(w);
		out.writeInt(h);
		out.writeUTF(name);
	}

	/**
	 * The four tiles take image indices 0 to 3, the same numbers the grid stores.
	 */
	static void map() throws IOException {
		Pack bin = new Pack();
		for (int i = 0; i < 4; i++) {
			bin.image(tile(i));
		}
		int tree = bin.image(tree());
		int rock = bin.image(rock());
		int hero = bin.image(walkers(0xFF3868C8, 0xFF203050, false));
		int villager = bin.image(walkers(0xFF48A048, 0xFF285028, false));
		int guard = bin.image(walkers(0xFFC04040, 0xFF602020, true));
		int stone = bin.image(statue());
		int squirrel = bin.image(squirrels());
		bin.writeBin("map");
		// The hero's body box is smaller than the one shared by the NPCs.
		walkerAnt("hero_map", hero, new Box(-6, -4, 12, 4, "body"), false);
		Box npc = new Box(-8, -6, 16, 6, "body");
		walkerAnt("npc_1", villager, npc, false);
		walkerAnt("npc_2", guard, npc, false);
		// The statue sheet is a single 16x24 image, so it is built with still set.
		walkerAnt("npc_3", stone, npc, true);
		squirrelAnt(squirrel);
		Pack p = new Pack();
		// The order of these animations fixes the indices place() writes below: tree 0, rock 1,
		// and 2 for the empty marker used by the people.
		p.anim("tree", 1000, new Box(-6, -6, 12, 6, "trunk"), p.piece(tree, 0, 0, 32, 48, -16, -48));
		p.anim("rock", 1000, new Box(-12, -8, 24, 8, "rock"), p.piece(rock, 0, 0, 24, 16, -12, -16));
		p.anim("marker", 1000, p.layout());
		p.writeAnt("map");
		short[][] grid = forest();
		// Writes the name, a count of 2 for the two named sections below, and the grid size 40 by
		// 30. The ground section follows with its flag, the shorts row by row and three zero ints.
		// The objects section gives its flag, a record count, the records and a zero int, and then
		// five named areas close the file.
		try (DataOutputStream out = open("map/forest.map")) {
			out.writeUTF("森林");
			out.writeInt(2);
			out.writeInt(40);
			out.writeInt(30);
			out.writeUTF("ground");
			out.writeBoolean(true);
			for (short[] row : grid) {
				for (short tile : row) {
					out.writeShort(tile);
				}
			}
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
			out.writeUTF("objects");
			out.writeBoolean(false);
			// This count must equal the records written next: 5 people, 15 trees and 4 rocks, 24
			// in all.
			out.writeInt(PEOPLE.length + TREES.length + ROCKS.length);
			for (int i = 0; i < PEOPLE.length; i++) {
				// ROLES is read in step with PEOPLE, so both arrays must keep the same length.
				place(out, 2, PEOPLE[i], ROLES[i]);
			}
			for (int[] at : TREES) {
				place(out, 0, at, "tree");
			}
			for (int[] at : ROCKS) {
				place(out, 1, at, "rock");
			}
			out.writeInt(0);
			// The area count matches the five area() calls: four 8-pixel border strips and the
			// pond.
			out.writeInt(5);
			area(out, 0, 0, 640, 8, "edge");
			area(out, 0, 472, 640, 8, "edge");
			area(out, 0, 0, 8, 480, "edge");
			area(out, 632, 0, 8, 480, "edge");
			area(out, POND[0], POND[1], POND[2], POND[3], "pond");
		}
	}

	/**
	 * Headless mode lets the AWT drawing run with no display; it is set before any image is
	 * created.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		share();
		menu();
		midi();
		fighters();
		portraits();
		ui();
		battlefield("forest", FOREST, true);
		battlefield("fogforest", FOG, false);
		battlefield("tower", TOWER, false);
		map();
		System.out.println("Wrote resources into " + OUT.getAbsolutePath());
	}
}
