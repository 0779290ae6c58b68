import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A stage's tile map, read from /map/ID.txt: a line "width height" in tiles, then one line a row
 * with a letter a tile. Lowercase 'a'.. is a walkable ground cell of GameCanvas.stageCells,
 * uppercase 'A'.. the same cell blocked; after the rows, one line "frame x y" an obstacle, drawn
 * from GameCanvas.tileFrames on tile x, y, which nothing walks through.
 */
public final class map {
	/** Pixels in one step of a walk: a walker changes state or facing only between steps. */
	static int stepCycle = 16;
	int tileSize = 16;
	int[] sizeInTiles = new int[2];
	byte[][] cells;
	int[][] obstacles;

	public map(int id) {
		String[] lines = GameEvent.splitWords(readText("/map/" + id + ".txt"), "\n");
		String[] size = GameEvent.splitWords(lines[0], " ");
		sizeInTiles[0] = GameEvent.parseInt(size[0]);
		sizeInTiles[1] = GameEvent.parseInt(size[1]);
		cells = new byte[sizeInTiles[1]][sizeInTiles[0]];
		for (int row = 0; row < sizeInTiles[1]; ++row) {
			for (int col = 0; col < sizeInTiles[0]; ++col) {
				cells[row][col] = (byte)lines[1 + row].charAt(col);
			}
		}
		obstacles = new int[lines.length - 1 - sizeInTiles[1]][];
		for (int i = 0; i < obstacles.length; ++i) {
			String[] parts = GameEvent.splitWords(lines[1 + sizeInTiles[1] + i], " ");
			obstacles[i] = new int[] { GameEvent.parseInt(parts[0]), GameEvent.parseInt(parts[1]), GameEvent.parseInt(parts[2]) };
		}
	}

	static String readText(String name) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			InputStream in = "".getClass().getResourceAsStream(name);
			byte[] buffer = new byte[512];
			int count;
			while ((count = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The stageCells index of the cell on tile col, row. */
	int cellAt(int col, int row) {
		return Character.toLowerCase((char)cells[row][col]) - 'a';
	}

	boolean isWalkable(int x, int y) {
		int col = x / tileSize, row = y / tileSize;
		return x >= 0 && y >= 0 && col < sizeInTiles[0] && row < sizeInTiles[1] && Character.isLowerCase((char)cells[row][col]);
	}

	/** The index of the obstacle on the tile under the world point, or -1. */
	int obstacleAt(int x, int y) {
		for (int i = 0; i < obstacles.length; ++i) {
			if (x >= 0 && y >= 0 && x / tileSize == obstacles[i][1] && y / tileSize == obstacles[i][2]) return i;
		}
		return -1;
	}
}

