/*
 * Repaints the canvas from a background thread, waiting out each paint and then sleeping
 * frameDelay ms, until running is cleared; startApp builds the canvas and thread only once, so
 * later calls just show it again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows GameCanvas and runs the frame loop, one repaint every frameDelay ms.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
	static GameMIDlet instance;
	static SoundPlayer soundPlayer;
	static int frameDelay = 70;
	GameCanvas canvas;
	boolean running;

	protected void startApp() {
		if (canvas == null) {
			instance = this;
			canvas = new GameCanvas();
			soundPlayer = GameCanvas.soundPlayer;
			running = true;
			new Thread(this).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		canvas.pauseRequested = true;
	}

	protected void destroyApp(boolean unconditional) {
		// The loop stops after its current sleep.
		running = false;
		SoundPlayer.stop();
	}

	public static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public void run() {
		while (running) {
			canvas.repaint();
			// serviceRepaints blocks until the queued paint finishes, so frames never overlap.
			canvas.serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
