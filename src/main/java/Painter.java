import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The per-frame draw queue. Every draw call queues one entry in world coordinates with a layer;
 * GameCanvas.flushSprites sorts drawOrder by sortKey and draws each entry through drawSprite,
 * shifted by -ScreenOffset.originX/originY. Kinds (byte)1, 2 and 4 are rectangles, arcs and text;
 * every image draw is queued as a region. Anchors are Graphics anchors, rectangles and arcs
 * included. Transforms: 0 none, 1 mirror left-right, 2 mirror top-bottom, 3 both.
 */
public final class Painter {
	static final int capacity = 4096;
	public static int spriteCount;
	public static int[] drawOrder = new int[capacity];
	public static int[] sortKey = new int[capacity];
	static final byte REGION = 5;
	static final byte[] kinds = new byte[capacity];
	static final int[][] values = new int[capacity][9];
	static final Object[] refs = new Object[capacity];
	static final Image[] images = new Image[128];
	static int[] sprites = new int[0], tiles = new int[0];
	private static final int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

	private static int[] queue(byte kind, Object ref, int x, int y, int anchor, int layer) {
		int i = spriteCount++;
		drawOrder[i] = i;
		sortKey[i] = layer;
		kinds[i] = kind;
		refs[i] = ref;
		values[i][0] = x;
		values[i][1] = y;
		values[i][4] = anchor;
		return values[i];
	}

	/** A rectangle, filled or outlined. */
	public static void draw(byte kind, int x, int y, int width, int height, boolean filled, int anchor, int color, int layer) {
		draw(kind, x, y, width, height, 0, 0, filled, anchor, color, layer);
	}

	/** An arc of arcAngle degrees from startAngle inside the box, or a rectangle with kind 1. */
	public static void draw(byte kind, int x, int y, int width, int height, int startAngle, int arcAngle, boolean filled, int anchor, int color, int layer) {
		int[] v = queue(kind, null, x, y, anchor, layer);
		v[2] = width;
		v[3] = height;
		v[5] = color;
		v[6] = startAngle;
		v[7] = arcAngle;
		v[8] = filled ? 1 : 0;
	}

	public static void draw(byte kind, String text, int x, int y, int anchor, int color, int layer) {
		draw(kind, text, x, y, anchor, -1, color, layer);
	}

	/** Text in color with a one-pixel outline, or none when outline is -1. */
	public static void draw(byte kind, String text, int x, int y, int anchor, int outline, int color, int layer) {
		int[] v = queue(kind, text, x, y, anchor, layer);
		v[5] = color;
		v[6] = outline;
	}

	/** A whole image. */
	public static void draw(int id, int x, int y, int anchor, byte transform, int layer) {
		Image image = loadImage(id);
		draw(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, layer);
	}

	/** The region frame {x, y, width, height} of an image. */
	public static void draw(int id, int x, int y, byte[] frame, int anchor, byte transform, int layer) {
		draw(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform, layer);
	}

	public static void draw(int id, int x, int y, int regionX, int regionY, int width, int height, int anchor, byte transform, int layer) {
		int[] v = queue(REGION, loadImage(id), x, y, anchor, layer);
		v[2] = width;
		v[3] = height;
		v[5] = transform;
		v[6] = regionX;
		v[7] = regionY;
	}

	/** A number from the digit frames of image id, its right edge at x and its bottom at y. */
	public static void draw(int value, int x, int y, byte[][] digits, int id, int gap, int layer) {
		for (int right = x; ; value /= 10) {
			byte[] frame = digits[value % 10];
			right -= frame[2];
			draw(id, right, y, frame, 36, (byte)0, layer);
			right -= gap;
			if (value < 10) break;
		}
	}

	public static void drawSprite(Graphics g, int index) {
		int[] v = values[index];
		int x = v[0] - ScreenOffset.originX, y = v[1] - ScreenOffset.originY;
		switch (kinds[index]) {
		case 1:
		case 2:
			g.setColor(v[5]);
			x -= (v[4] & Graphics.HCENTER) != 0 ? v[2] / 2 : (v[4] & Graphics.RIGHT) != 0 ? v[2] : 0;
			y -= (v[4] & Graphics.VCENTER) != 0 ? v[3] / 2 : (v[4] & Graphics.BOTTOM) != 0 ? v[3] : 0;
			if (kinds[index] == 2) {
				if (v[8] != 0) g.fillArc(x, y, v[2], v[3], v[6], v[7]);
				else g.drawArc(x, y, v[2], v[3], v[6], v[7]);
			} else if (v[8] != 0) g.fillRect(x, y, v[2], v[3]);
			else g.drawRect(x, y, v[2] - 1, v[3] - 1);
			break;
		case 4:
			String text = (String)refs[index];
			if (v[6] != -1) {
				g.setColor(v[6]);
				g.drawString(text, x - 1, y, v[4]);
				g.drawString(text, x + 1, y, v[4]);
				g.drawString(text, x, y - 1, v[4]);
				g.drawString(text, x, y + 1, v[4]);
			}
			g.setColor(v[5]);
			g.drawString(text, x, y, v[4]);
			break;
		default:
			if (v[2] > 0 && v[3] > 0) g.drawRegion((Image)refs[index], v[6], v[7], v[2], v[3], transforms[v[5]], x, y, v[4]);
		}
	}

	/** Image /img/ID.png, loaded once and kept. */
	public static Image loadImage(int id) {
		if (images[id] == null) {
			try {
				images[id] = Image.createImage("/img/" + id + ".png");
			} catch (IOException e) {
				throw new RuntimeException("/img/" + id + ".png");
			}
		}
		return images[id];
	}

	/** Makes ids the loaded sprite set, dropping the images of the set before. */
	public static void loadSprites(int[] ids) {
		sprites = replaceSet(sprites, ids);
	}

	public static void loadTiles(int[] ids) {
		tiles = replaceSet(tiles, ids);
	}

	private static int[] replaceSet(int[] old, int[] ids) {
		for (int i = 0; i < old.length; ++i) images[old[i]] = null;
		for (int i = 0; i < ids.length; ++i) loadImage(ids[i]);
		return ids;
	}

	/** Drops a splash's image from the cache once the splash is left. */
	public static void unloadImage(int id) {
		images[id] = null;
	}
}
