// Placeholder resource generator for TWOF: writes bin/*.bin, ant/*.ant and mid/cg.mid into src/main/resources.
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class ResGen {
	static final File OUT = new File("src/main/resources");
	static final String FONT = "SansSerif";

	static class Pack {
		final List<byte[]> images = new ArrayList<>();
		final List<int[]> regions = new ArrayList<>();
		final List<int[]> layouts = new ArrayList<>();
		final List<Object[]> anims = new ArrayList<>();

		int image(BufferedImage img) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bytes);
			images.add(bytes.toByteArray());
			return images.size() - 1;
		}

		int region(int image, int sx, int sy, int w, int h) {
			regions.add(new int[] {image, sx, sy, w, h});
			return regions.size() - 1;
		}

		int layout(int... pieces) {
			layouts.add(pieces);
			return layouts.size() - 1;
		}

		int piece(int image, int sx, int sy, int w, int h, int x, int y) {
			return layout(region(image, sx, sy, w, h), x, y);
		}

		void anim(String name, long ms, int... frameLayouts) {
			anims.add(new Object[] {name, ms, frameLayouts});
		}

		void write(String name) throws IOException {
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
				for (Object[] a : anims) {
					out.writeUTF((String) a[0]);
					out.writeUTF("");
					int[] frames = (int[]) a[2];
					out.writeInt(frames.length);
					for (int f : frames) {
						out.writeInt(f);
						out.writeInt(0);
						out.writeInt(0);
						out.writeLong((Long) a[1]);
						out.writeUTF("");
						out.writeInt(0);
						out.writeInt(0);
					}
				}
			}
		}
	}

	static DataOutputStream open(String path) throws IOException {
		File file = new File(OUT, path);
		file.getParentFile().mkdirs();
		return new DataOutputStream(new FileOutputStream(file));
	}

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

	static void label(Graphics2D g, String text, int cx, int cy, int color, int size) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(FONT, Font.PLAIN, size));
		g.setColor(new Color(color, true));
		int tw = g.getFontMetrics().stringWidth(text);
		g.drawString(text, cx - tw / 2, cy + (g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
	}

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
		int empty = p.layout();
		int skip = p.image(box(40, 20, 0xFF303048, 0xFFC8B080, "跳过", 0xFFFFFF00, 12));
		p.anim("跳过", 1000, p.piece(skip, 0, 0, 40, 20, -42, -22));
		int slider = p.image(box(4, 40, 0xFFC8B080, 0xFF806030, null, 0, 0));
		p.anim("滑动块", 1000, p.piece(slider, 0, 0, 4, 40, 0, 0));
		int down = p.image(arrow(true, 0xFFFFFF00));
		int up = p.image(arrow(false, 0xFFFFFF00));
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
		p.anim("淡出1", 80, tiles[0], tiles[1], tiles[2], tiles[3]);
		p.anim("淡出2", 80, tiles[0], tiles[1], tiles[2], tiles[3]);
		p.anim("淡入", 80, tiles[3], tiles[4], tiles[5], empty);
		p.anim("半黑", 1000, tiles[1]);
		p.write("share");
	}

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
			p.anim(entry, 1000, p.piece(img, 0, 0, 120, 28, 60, 200));
		}
		int flash = p.image(box(120, 28, 0xFFF0F0FF, 0xFFFFFFFF, null, 0, 0));
		p.anim("闪光", 100, p.piece(flash, 0, 0, 120, 28, 60, 200));
		int[] intro = new int[3];
		for (int i = 0; i < 3; i++) {
			int img = p.image(screen(0xFF302010 + i * 0x000818, 0xFF000000, "片头 " + (i + 1) + "/3", "TWOF"));
			intro[i] = p.piece(img, 0, 0, 240, 320, 0, 0);
		}
		p.anim("片头", 1200, intro);
		p.write("menu");
	}

	static void midi() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track track = seq.createTrack();
		byte[] tempo = {0x07, (byte) 0xA1, 0x20};
		track.add(new MidiEvent(new MetaMessage(0x51, tempo, 3), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 48, 0), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 1, 32, 0), 0));
		int[] melody = {69, 72, 74, 76, 74, 72, 69, 67, 69, 72, 76, 79, 76, 74, 72, 69};
		for (int i = 0; i < melody.length; i++) {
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

	static void note(Track track, int channel, int key, int velocity, long tick, long length) throws Exception {
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, key, velocity), tick));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, key, 0), tick + length));
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		share();
		menu();
		midi();
		System.out.println("Wrote resources into " + OUT.getAbsolutePath());
	}
}
