/*
 * Starts the game: the constructor publishes the MIDlet in a static field, and each startApp
 * reuses or first creates one GameCanvas and makes it current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 游戏入口：创建游戏画布并显示
public class GameMidlet extends MIDlet {
	static GameMidlet instance;
	private GameCanvas canvas;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
