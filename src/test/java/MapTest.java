import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {
	/** Each map as loadMap, linkCells and buildPath build it from the resource. */
	@Test
	public void everyMapIsOneClosedLoopWithLinkedSitesAndOneHospital() throws Exception {
		GameHarness.start();
		GameHarness.waitFor(() -> GameHarness.state() == 1, 15000);
		for (int map = 1; map <= 4; map++) {
			final int m = map;
			GameHarness.call("loadMap", m);
			byte[][] cells = (byte[][]) GameHarness.get("cellData");
			byte[][] sites = (byte[][]) GameHarness.get("buildings");
			byte[][] codes = (byte[][]) GameHarness.get("cellCodes");
			assertTrue("map " + m + " has a road", cells.length > 4);
			int hospitals = 0;
			for (int i = 0; i < cells.length; i++) {
				byte[] c = cells[i];
				assertTrue("exit and entry of cell " + i, c[7] >= 1 && c[7] <= 4 && c[8] >= 1 && c[8] <= 4);
				byte[] next = cells[(i + 1) % cells.length];
				int dc = next[1] - c[1], dr = next[2] - c[2];
				assertTrue("cell " + i + " steps diagonally to the next", Math.abs(dc) == 2 && Math.abs(dr) == 1);
				assertEquals("the path numbers run in loop order", i + 1, c[0]);
				if (c[3] == 10) {
					hospitals++;
					assertEquals("hospital index", i, GameHarness.getInt("cardDeckIndex"));
				}
			}
			assertEquals(1, hospitals);
			for (byte[] site : sites) {
				assertTrue("site is a plot", codes[site[1]][site[2]] == 20 || codes[site[1]][site[2]] == 21);
				boolean linked = false;
				for (byte[] c : cells)
					linked |= c[5] >= 0 && sites[c[5]] == site;
				assertTrue("site at " + site[1] + "," + site[2] + " is linked to a road cell", linked);
			}
		}
	}
}
