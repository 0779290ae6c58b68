import javax.microedition.lcdui.Graphics;

/**
 * The screens around the game itself: the start menu (-3, where the program opens), the welcome
 * page (-52), the farewell page (-51) and the exit prompt (-50). They draw straight to graphics.
 */
public final class SceneDrawer {
	static int cursor;
	static final String[] startItems = { "开始游戏", "游戏简介" };

	public static void init() {
		cursor = 0;
	}

	private static void drawPage(Graphics g, String[] lines, String left, String right) {
		g.setColor(0);
		g.fillRect(0, 0, ScreenOffset.screenWidth, ScreenOffset.screenHeight);
		g.setColor(16777215);
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], 120, 130 + i * 20, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString(left, 5, 315, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** Scene -3: up and down pick an item, fire or the left soft key takes it. */
	public static void drawStartMenu(Graphics g) {
		drawPage(g, new String[0], "确定", "");
		for (int i = 0; i < startItems.length; ++i) {
			g.setColor(cursor == i ? 16775337 : 12233108);
			g.drawString(startItems[i], 120, 140 + i * 24, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static void handleKey(int keyCode) {
		switch (keyCode) {
		case -1: case 50: case -2: case 56:
			cursor = 1 - cursor;
			break;
		case -6: case -5: case 53:
			GameCanvas.setScene(cursor == 0 ? (byte)-2 : (byte)-52);
			break;
		default:
			break;
		}
	}

	/** Scene -52: the right soft key goes on through the loading splash to the title menu, the left one silences the music. */
	public static void drawWelcomePage(Graphics g) {
		drawPage(g, new String[] { "欢迎进入游戏", "右软键进入主菜单" }, "静音", "进入");
	}

	/** Scene -51: either soft key ends the program. */
	public static void drawFarewellPage(Graphics g) {
		drawPage(g, new String[] { "感谢您的使用" }, "退出", "退出");
	}

	/** Scene -50: fire goes back, the right soft key goes on to -51. */
	public static void drawExitPrompt(Graphics g) {
		drawPage(g, new String[] { "确定要退出游戏吗？" }, "否", "是");
	}
}
