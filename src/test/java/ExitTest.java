/*
 * Checks that the exit item on the main menu stops the canvas frame loop and destroys the MIDlet.
 * The loop thread is found by scanning every thread stack for GameCanvas.run, then LEFT and FIRE
 * pick the exit item. The test waits up to 5 seconds for that thread to end, then reads the canvas
 * running flag and the MIDlet's private destroyed field by reflection.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

public class ExitTest {
	/** 退出游戏 ends the frame loop and destroys the MIDlet (the headless host is started without --quit, so no System.exit). */
	@Test
	public void exitItemEndsTheGameLoopAndDestroysTheMidlet() throws Exception {
		GameHarness.start();
		assertTrue(GameHarness.waitFor(() -> GameHarness.state() == 1 && GameHarness.getInt("menuState") == 0, 20000));
		Thread loop = null;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement s : e.getValue())
				if (s.getClassName().equals("GameCanvas") && s.getMethodName().equals("run")) loop = e.getKey();
		assertNotNull("the game loop runs", loop);
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.FIRE);
		loop.join(5000);
		assertFalse("the game loop has ended", loop.isAlive());
		assertFalse((Boolean) GameHarness.field("running").get(GameHarness.canvas));
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue("the MIDlet is destroyed", (Boolean) destroyed.get(GameMidlet.instance));
	}
}
