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
					assertEquals("hospital index", i, GameHarness.getInt("hospitalCell"));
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

	/** Sites on the map's last columns and rows: linkCells groups them without stepping off the map. */
	@Test
	public void sitesAtTheFarEdgeAreGrouped() throws Exception {
		GameHarness.start();
		GameHarness.waitFor(() -> GameHarness.state() == 1, 15000);
		GameHarness.call("loadMap", 1);
		byte[][] codes = (byte[][]) GameHarness.get("cellCodes");
		int w = codes.length, h = codes[0].length;
		// a pair on one diagonal ending on the last row, two columns from the right edge, and a
		// lone site in the far corner
		codes[w - 4][h - 2] = codes[w - 2][h - 1] = codes[w - 1][h - 1] = 20;
		GameHarness.call("linkCells");
		int pair = -1, lone = -1, other = -1;
		for (byte[] site : (byte[][]) GameHarness.get("buildings")) {
			if (site[1] == w - 4 && site[2] == h - 2) pair = site[6];
			if (site[1] == w - 2 && site[2] == h - 1) other = site[6];
			if (site[1] == w - 1 && site[2] == h - 1) lone = site[6];
		}
		assertTrue("the edge sites are grouped", pair >= 0 && lone >= 0);
		assertEquals("the pair is one group", pair, other);
		assertTrue("the corner site is a group of its own", lone != pair);
	}
}
