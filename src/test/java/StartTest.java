/*
 * Starts the game through the harness and waits up to fifteen seconds for state 1.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void logoGivesWayToTheMainMenu() throws Exception {
		GameHarness.start();
		assertTrue("the game leaves the logo state for the main menu",
				GameHarness.waitFor(() -> GameHarness.state() == 1, 15000));
	}
}
