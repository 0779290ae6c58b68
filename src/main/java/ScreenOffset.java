/**
 * The camera. The statics are the origin of the world point shown at the screen's top left
 * corner, and the id of the music that belongs to the scene (0 title, 3 battle, the map's own on
 * a map); an instance keeps the origin that centres a world point inside one map.
 */
public final class ScreenOffset {
	public static final int screenWidth = 240, screenHeight = 320;
	public static int originX, originY;
	public static int musicId;
	int mapWidth, mapHeight;

	public ScreenOffset(int mapWidth, int mapHeight) {
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
	}

	public static void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/** The origin x that puts worldX at the screen's centre, kept inside the map. */
	public int centredOriginX(int worldX) {
		return Math.max(0, Math.min(worldX - screenWidth / 2, mapWidth - screenWidth));
	}

	public int centredOriginY(int worldY) {
		return Math.max(0, Math.min(worldY - screenHeight / 2, mapHeight - screenHeight));
	}
}
