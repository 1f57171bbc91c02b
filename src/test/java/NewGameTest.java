/*
 * Starts a three-player game with hero 1 on map 2 and checks each seated player's position and
 * cell mark.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void newGameLoadsTheChosenMapAndPlacesThePlayers() throws Exception {
		GameHarness.newGame(3, 1, 2);
		assertEquals(2, GameHarness.getInt("mapNumber"));
		assertEquals(3, GameHarness.getInt("activePlayers"));
		assertEquals("the chosen hero sits in the first seat", 1, ((byte[]) GameHarness.get("playerIds"))[0]);
		byte[][] cells = (byte[][]) GameHarness.get("cellData");
		byte[][] actors = (byte[][]) GameHarness.get("actors");
		byte[] ids = (byte[]) GameHarness.get("playerIds");
		assertTrue("a board is loaded", cells.length > 0);
		for (int seat = 0; seat < 3; seat++) {
			byte[] a = actors[ids[seat]];
			// Actor columns 2 and 3 must equal the column and row held in cell columns 1 and 2.
			assertEquals("player stands on its cell", cells[a[0]][1], a[2]);
			assertEquals(cells[a[0]][2], a[3]);
			// Cell column 9 has bit 1 << id set for each player standing there.
			assertTrue("the cell marks the player", (cells[a[0]][9] & (1 << ids[seat])) != 0);
		}
	}
}
