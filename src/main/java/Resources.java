/**
 * Frames {x, y, width, height} cut from shared images: the labels of image 67 (level, exp,
 * attack, defense, speed, then the four equipment slots) and the digit frames that numbers are
 * drawn with (image 94, and rows 0 and 6 of image 24).
 */
public final class Resources {
	public static final byte[][] labelFrames = new byte[9][];
	public static final byte[][] digits = new byte[10][];
	public static final byte[][][] barDigits = new byte[2][10][];

	static {
		for (int i = 0; i < labelFrames.length; ++i) {
			labelFrames[i] = new byte[] { 0, (byte)(i * 12), 32, 12 };
		}
		for (int d = 0; d < 10; ++d) {
			digits[d] = new byte[] { (byte)(d * 6), 0, 6, 8 };
			barDigits[0][d] = new byte[] { (byte)(d * 4), 0, 4, 6 };
			barDigits[1][d] = new byte[] { (byte)(d * 4), 6, 4, 6 };
		}
	}
}
