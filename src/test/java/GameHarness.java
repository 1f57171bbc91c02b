import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Starts GameMidlet in MicroEmulator's headless host and drives its canvas as a player does:
 * keys held about 150 ms, key events and state reads run on the display thread through
 * Display.callSerially so they don't race the paint.
 */
final class GameHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = Canvas.KEY_NUM5;
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SKILL = Canvas.KEY_NUM0;
	static GameCanvas canvas;
	private static volatile Thread displayThread;

	static GameCanvas start() throws Exception {
		if (canvas != null) return canvas;
		Thread host = new Thread(() -> org.microemu.app.Headless.main(
				new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"}));
		host.setDaemon(true);
		host.start();
		long end = System.currentTimeMillis() + 30000;
		while (canvas == null && System.currentTimeMillis() < end) {
			if (GameMidlet.instance != null
					&& Display.getDisplay(GameMidlet.instance).getCurrent() instanceof GameCanvas)
				canvas = (GameCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
			Thread.sleep(50);
		}
		if (canvas == null) throw new AssertionError("GameMidlet did not show its canvas");
		return canvas;
	}

	/** Runs c on the display thread, between two paints, and returns its result. */
	static <T> T onDisplay(Callable<T> c) {
		if (Thread.currentThread() == displayThread) {
			try {
				return c.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		Object[] out = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(GameMidlet.instance).callSerially(() -> {
			displayThread = Thread.currentThread();
			try {
				out[0] = c.call();
			} catch (Throwable t) {
				out[1] = t;
			}
			done.countDown();
		});
		try {
			if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("display thread is stuck");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (out[1] != null) throw new AssertionError(out[1]);
		@SuppressWarnings("unchecked") T t = (T) out[0];
		return t;
	}

	static Field field(String name) throws NoSuchFieldException {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) {
		return onDisplay(() -> field(name).get(canvas));
	}

	static int getInt(String name) {
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value) {
		onDisplay(() -> {
			field(name).set(canvas, value);
			return null;
		});
	}

	/** Calls the canvas method of that name and argument count on the display thread. */
	static Object call(String name, Object... args) {
		return onDisplay(() -> {
			for (Method m : GameCanvas.class.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(canvas, args);
				}
			throw new NoSuchMethodException(name);
		});
	}

	static void press(int key) throws InterruptedException {
		call("keyPressed", key);
		Thread.sleep(150);
		call("keyReleased", key);
		Thread.sleep(100);
	}

	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (onDisplay(condition::getAsBoolean)) return true;
			Thread.sleep(40);
		}
		return false;
	}

	/** Back to the main menu if a game runs (as 回主菜单 does), then 开始游戏, then players, hero and map on the setup screen, then 进入游戏. */
	static void newGame(int players, int hero, int map) throws Exception {
		start();
		if (state() == 3)
			onDisplay(() -> {
				set("random", new Random());
				return call("setState", (byte) 1, -1);
			});
		if (!waitFor(() -> state() == 1 && getInt("menuState") == 0, 20000))
			throw new AssertionError("main menu not shown");
		set("menuIndex", (byte) 0);
		press(FIRE);
		if (!waitFor(() -> getInt("menuState") == 10, 5000)) throw new AssertionError("setup not shown");
		for (int i = getInt("playerCount"); i > players; i--) press(UP);
		press(RIGHT);
		for (int i = 0; i < hero; i++) press(DOWN);
		press(RIGHT);
		for (int i = 1; i < map; i++) press(DOWN);
		press(FIRE);
		if (!waitFor(() -> state() == 3 && getInt("menuState") == 0, 30000))
			throw new AssertionError("the new game did not reach play");
	}

	/** Moves a player to a cell, facing the clockwise way; call on the display thread. */
	static void place(byte who, int cell) {
		byte[][] actors = (byte[][]) get("actors");
		call("setPlayerOnCell", false, who, actors[who][0]);
		actors[who][1] = 0;
		call("placeActor", who, (byte) cell);
	}

	/** A Random whose nextInt() always gives the same value, to force a roll, a pick or an event. */
	static Random fixed(int value) {
		return new Random() {
			@Override
			public int nextInt() {
				return value;
			}
		};
	}

	static int state() {
		return getInt("gameState");
	}

	static boolean idle() {
		return !(Boolean) get("messageShowing");
	}

	static void until(String what, BooleanSupplier c) throws InterruptedException {
		if (!waitFor(c, 20000)) throw new AssertionError(what);
	}

	/** Waits until the first seat, hero 0, has its next card phase. */
	static void myNextTurn() throws InterruptedException {
		until("the turn passes", () -> getInt("currentPlayer") != 0);
		until("the player's next turn", () -> getInt("currentPlayer") == 0 && getInt("menuState") == 0 && idle());
	}

	static byte[] cards(int who) {
		return ((byte[][]) get("cardCounts"))[who];
	}

	/** Leaves the player one card of each kind given (a kind given twice counts twice). */
	static void hand(int who, int... kinds) {
		byte[] hand = cards(who);
		java.util.Arrays.fill(hand, (byte) 0);
		for (int kind : kinds)
			hand[kind]++;
	}

	/** 卡片, then the card of that kind from hero 0's hand, as a player picks it. */
	static void useCard(int kind) throws InterruptedException {
		until("the card phase", () -> getInt("menuState") == 0 && idle());
		press(DOWN);
		press(FIRE);
		until("the hand is shown", () -> getInt("turnPhase") == 1 && idle());
		for (int i = 0; i < kind; i++)
			if (cards(0)[i] > 0) press(DOWN);
		press(FIRE);
		until("the card is played", () -> getInt("turnPhase") != 1 && idle());
		if ("023579".indexOf('0' + kind) >= 0)
			until("the cursor is out", () -> getInt("cursorMode") == 0);
	}

	/** Moves the card cursor one cell per key, waiting for each slide to end. */
	static void cursor(int... keys) throws InterruptedException {
		for (int key : keys) {
			int at = getInt("cursorCol") * 100 + getInt("cursorRow");
			press(key);
			until("the cursor moves", () -> getInt("cursorPhase") == 1 && getInt("cursorCol") * 100 + getInt("cursorRow") != at);
		}
	}
}
