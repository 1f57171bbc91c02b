/*
 * Works the dialog queue through resetQueue, enqueue and dequeue. With no message showing, the
 * first entry shows at once and 19 more wait. A 21st entry is refused with false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageQueueTest {
	/** The first message shows at once; 19 more wait and come out in order; a 20th is dropped. */
	@Test
	public void queueKeepsOrderAndDropsWhenFull() throws Exception {
		GameHarness.start();
		GameHarness.onDisplay(() -> {
			GameHarness.call("resetQueue");
			GameHarness.set("messageShowing", false);
			for (int i = 0; i < 20; i++)
				assertTrue("message " + i, (Boolean) GameHarness.call("enqueue", "m" + i, i % 4, true));
			assertFalse("a full queue drops the entry", (Boolean) GameHarness.call("enqueue", "m20", 0, true));
			assertEquals("m0", GameHarness.get("dialogText"));
			for (int i = 1; i < 20; i++) {
				assertTrue((Boolean) GameHarness.call("dequeue"));
				assertEquals("m" + i, GameHarness.get("dialogText"));
				assertEquals(i % 4, GameHarness.getInt("dialogSpeaker"));
			}
			assertFalse("nothing after the last", (Boolean) GameHarness.call("dequeue"));
			// The queue and messageShowing are reset so the game is left idle.
			GameHarness.call("resetQueue");
			GameHarness.set("messageShowing", false);
			return null;
		});
	}
}
