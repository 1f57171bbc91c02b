/*
 * Follows soundOn through hiding and showing the canvas and through the 声音 items of both menus.
 * Hiding turns sound off. Showing brings back the setting held before, so sound returns only if it
 * was on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;

public class SoundTest {
	/** The host hides the canvas behind another screen and shows it again. */
	private static void hideAndShow() throws Exception {
		Display d = Display.getDisplay(GameMidlet.instance);
		// Making an empty Form current hides the canvas, which must turn soundOn off.
		d.setCurrent(new Form(""));
		assertTrue("hidden", GameHarness.waitFor(() -> !GameHarness.canvas.isShown(), 3000));
		assertFalse("hiding stops the sound", (Boolean) GameHarness.get("soundOn"));
		d.setCurrent(GameHarness.canvas);
		assertTrue("shown", GameHarness.waitFor(() -> GameHarness.canvas.isShown(), 3000));
		Thread.sleep(200);
	}

	private static boolean sound() {
		return (Boolean) GameHarness.get("soundOn");
	}

	/** 声音 flips soundOn in the main menu and in the in-game menu; hide and show keep what it was. */
	@Test
	public void soundItemTogglesAndHideShowRestoresIt() throws Exception {
		GameHarness.start();
		// On the logo screen, state 0, hideNotify and showNotify are called directly rather than
		// through Display.
		assertTrue("on again after hide and show on the logo", GameHarness.onDisplay(() -> {
			assertEquals("the logo shows", 0, GameHarness.state());
			GameHarness.call("hideNotify");
			GameHarness.call("showNotify");
			return sound();
		}));
		assertTrue(GameHarness.waitFor(() -> GameHarness.state() == 1 && GameHarness.getInt("menuState") == 0, 20000));
		hideAndShow();
		assertTrue("on again after hide and show in the menu", sound());
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.LEFT);
		// Two LEFT presses on the main menu land on index 4, the 声音 item.
		assertEquals(4, GameHarness.getInt("menuIndex"));
		GameHarness.press(GameHarness.FIRE);
		assertFalse("声音 turns sound off", sound());
		hideAndShow();
		assertFalse("off stays off", sound());
		GameHarness.press(GameHarness.FIRE);
		assertTrue("声音 turns sound on", sound());
		assertEquals(0, GameHarness.getInt("menuState"));

		GameHarness.newGame(2, 0, 1);
		hideAndShow();
		assertTrue("on again after hide and show in play", sound());
		GameHarness.press(GameHarness.SOFT_LEFT);
		// In the in-game menu, 声音 is three steps down, and choosing it leaves the menu open in
		// menuState 1.
		for (int i = 0; i < 3; i++) GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertFalse("the in-game 声音 turns sound off", sound());
		assertEquals("the menu stays open", 1, GameHarness.getInt("menuState"));
		GameHarness.press(GameHarness.FIRE);
		assertTrue(sound());
	}
}
