/*
 * Checks ClockUtil's timing helpers against System.currentTimeMillis, and the length and pair
 * pattern of randomBytes. It also checks the two socket options that may only grow, and the
 * caching, byte-conversion and replacement helpers, one group per test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;

public class ClockUtilTest {

	@Test
	public void clockFollowsTheSystemClock() throws Exception {
		long c0 = ClockUtil.currentMillis();
		long s0 = System.currentTimeMillis();
		Thread.sleep(200);
		long c1 = ClockUtil.currentMillis();
		long s1 = System.currentTimeMillis();
		// Over a 200 ms sleep, the elapsed times of the two clocks must agree within 30 ms.
		assertTrue((c1 - c0) + " vs " + (s1 - s0), Math.abs((c1 - c0) - (s1 - s0)) <= 30);

		long before = ClockUtil.currentMillis();
		assertTrue(ClockUtil.waitForTick() > before);
		long t = ClockUtil.calibratedTime();
		long after = ClockUtil.currentMillis();
		assertTrue(ClockUtil.waitForTick() > after);
		// calibratedTime must fall between readings taken before and after it, and each
		// waitForTick must return a time later than the reading taken before it.
		assertTrue(before + " " + t + " " + after, before <= t && t <= after);
		assertTrue(ClockUtil.estimateTickResolution() >= 1);
	}

	@Test
	public void randomBytesFillsTheSizeAskedFor() {
		assertEquals(0, ClockUtil.randomBytes(0).length);
		assertEquals(10, ClockUtil.randomBytes(10).length);
		assertEquals(200000, ClockUtil.randomBytes(200000).length);
	}

	@Test
	public void shortRandomBytesNeverRepeatAPair() {
		byte[] b = ClockUtil.randomBytes(5000);
		boolean[] seen = new boolean[65536];
		// 5000 bytes give 4999 overlapping pairs out of 65536 possible values. Each pair is packed
		// as high byte then low byte and may appear only once.
		for (int i = 1; i < b.length; i++) {
			int pair = (b[i - 1] & 255) << 8 | (b[i] & 255);
			assertFalse("pair at " + i, seen[pair]);
			seen[pair] = true;
		}
	}

	@Test
	public void socketOptionsAreOnlyRaised() throws Exception {
		Socket s = new Socket();
		int primary = ClockUtil.getPrimarySocketOption(s);
		assertTrue(primary > 0);
		ClockUtil.raisePrimarySocketOption(s, primary + 4096);
		assertEquals(primary + 4096, ClockUtil.getPrimarySocketOption(s));
		// Asking for a smaller value, 1024, leaves the raised value in place; the same holds for
		// the secondary option below.
		ClockUtil.raisePrimarySocketOption(s, 1024);
		assertEquals(primary + 4096, ClockUtil.getPrimarySocketOption(s));

		int secondary = ClockUtil.getSecondarySocketOption(s);
		assertTrue(secondary > 0);
		ClockUtil.raiseSecondarySocketOption(s, secondary + 4096);
		assertEquals(secondary + 4096, ClockUtil.getSecondarySocketOption(s));
		ClockUtil.raiseSecondarySocketOption(s, 1024);
		assertEquals(secondary + 4096, ClockUtil.getSecondarySocketOption(s));
		s.close();
	}

	@Test
	public void disableCachingTurnsCachesOffAndSetsOneProperty() throws Exception {
		// openConnection does not connect, so nothing needs to listen on this address.
		URLConnection c = new URL("http://127.0.0.1/").openConnection();
		assertSame(c, ClockUtil.disableCaching(c));
		assertFalse(c.getUseCaches());
		assertEquals(1, c.getRequestProperties().size());
	}

	@Test
	public void toBytesAndReplaceLimited() {
		// U+0141 becomes 'A', 0x41, its low byte, while U+00E9 keeps 0xE9.
		assertArrayEquals(new byte[] { 'A', 'A', (byte) 0xE9 }, ClockUtil.toBytes("A\u0141\u00E9"));
		assertNull(ClockUtil.toBytes(null));
		assertEquals("a-b-c", ClockUtil.replaceLimited("a.b.c", ".", "-"));
		// "." is matched literally. One x growing to eleven shows that a replacement can match
		// inside text it has inserted, and that the growth is bounded.
		assertEquals("xxxxxxxxxxx", ClockUtil.replaceLimited("x", "x", "xx"));
	}
}
