import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URLConnection;
import java.util.Random;

public class ClockUtil {

	private static Random random = new Random(System.currentTimeMillis());
	private static Method preciseClockMethod;
	private static long baseMillis;
	private static long baseNanos;

	// Estimate the current time more precisely than the clock's
	// resolution by timing spin loops between clock ticks.
	public static long calibratedTime() {
		// Step 1: record a time value.
		// Step 2: wait for a change in time, counting spins.
		// Step 3: wait for the next change in time, counting
		//         spins again.
		// Step 4: From the spin counts, estimate how much of the
		//         first interval had already passed when we started.
		long t1 = ClockUtil.currentMillis();

		// Wait for the next time value
		long t2 = t1;
		// a counts spins before the first tick, and b counts spins across one full tick. Example:
		// 10 ms ticks, a=300 and b=1000 give spinsPerMsec=1000. The offset is min(10,
		// 10*300/1000)=3, so t2-3 is returned.
		int a = 0;
		while ((t2 = ClockUtil.currentMillis()) == t1)
			a++;

		// Measure the next tick in spin counts
		long t3 = t2;
		int b = 0;
		while ((t3 = ClockUtil.currentMillis()) == t2)
			b++;

		int resolution1 = (int) (t2 - t1);
		int resolution2 = (int) (t3 - t2);

		// Sanity
		if (resolution1 > 0 && resolution2 > 0) {
			int spinsPerMsec = b * resolution1 / resolution2;
			if (spinsPerMsec > 0) {
				// Estimate the time spent waiting for the first tick
				int offset = Math.min(resolution1, resolution1 * a
						/ spinsPerMsec);
				return t2 - offset;
			}
		}

		// Can't calibrate, return a non calibrated clock
		return t1;
	}

	/**
	 * Each ordered pair of consecutive bytes is written at most once. A block is therefore at most
	 * 65536 bytes and often shorter.
	 */
	private static byte[] nextRandomBlock() {
		// Create output stream
		ByteArrayOutputStream ba = new ByteArrayOutputStream();

		// Each <pLast,p> pair is written at most once
		boolean[][] used = new boolean[256][256];
		final int limit = 3 * 65536;
		int pLast = 0;
		for (int i = 0; i < limit; i++) {
			// Try up to 7 consecutive byte values after a random start
			int a = random.nextInt() & 255;
			for (int j = 0; j < 7; j++) {
				int p = (a + j) & 255;
				if (!used[pLast][p]) {
					ba.write(p);
					used[pLast][p] = true;
					pLast = p;
				}
			}
		}

		// Return the bytes!
		return ba.toByteArray();
	}

	public static int getPrimarySocketOption(Socket s) {
		try {
			Method m = s.getClass().getMethod(decode("<>/Q>@>:->a.==>1P:)>"));
			return ((Integer) m.invoke(s)).intValue();
		} catch (Throwable tr) {
			return 0;
		}
	}

	public static int getSecondarySocketOption(Socket s) {
		try {
			Method m = s.getClass().getMethod(decode("<>/P>5?a.==>1P:)>"));
			return ((Integer) m.invoke(s)).intValue();
		} catch (Throwable tr) {
			return 0;
		}
	}

	/**
	 * Takes the smallest of 10 tick gaps, starting from 100. The result is at least 1.
	 */
	public static int estimateTickResolution() {
		// Peek at quantization of system clock
		int resolution = 100;
		long n0 = waitForTick();
		for (int i = 0; i < 10; i++) {
			long n1 = waitForTick();
			resolution = Math.min(resolution, (int) (n1 - n0));
			n0 = n1;
		}
		return Math.max(1, resolution);
	}

	/**
	 * Concatenates successive blocks until size bytes are filled. Size 0 returns an empty array.
	 */
	public static byte[] randomBytes(int size) {
		byte[] dst = new byte[size];
		int n = 0;
		for (int i = 0; i < dst.length; i += n) {
			byte[] next = nextRandomBlock();
			n = Math.min(dst.length - i, next.length);
			System.arraycopy(next, 0, dst, i, n);
		}
		return dst;
	}

	/**
	 * Returns 0 when no precise clock is available or the call fails.
	 */
	private static long readPreciseClock() {
		if (preciseClockMethod != null) {
			try {
				return ((Long) preciseClockMethod.invoke(null)).longValue();
			} catch (Throwable tr) {
				// Skipped
			}
		}
		return 0;
	}

	/**
	 * Returns the same connection so calls can be chained.
	 */
	public static URLConnection disableCaching(URLConnection c) {
		c.setUseCaches(false);
		c.setRequestProperty(decode("`B@;>v`45/147"), decode("54v@B@;>"));
		return c;
	}
	
	public static void raisePrimarySocketOption(Socket s, int size) {
		// Only ever raises the value; set failures are ignored.
		if (size > getPrimarySocketOption(s)) {
			try {
				Method m = s.getClass().getMethod(decode("0>/Q>@>:->a.==>1P:)>"), new Class[] { int.class });
				m.invoke(s, new Object[] { new Integer(size) });
			} catch (Throwable tr) {
			}
		}
	}
	
	public static void raiseSecondarySocketOption(Socket s, int size) {
		if (size > getSecondarySocketOption(s)) {
			try {
				Method m = s.getClass().getMethod(decode("0>/P>5?a.==>1P:)>"), new Class[] { int.class });
				m.invoke(s, new Object[] { new Integer(size) });
			} catch (Throwable tr) {
			}
		}
	}
	
	/**
	 * Keeps only the low 8 bits of each char.
	 */
	public static byte[] toBytes(String s) {
		if (s == null)
			return null;
		byte[] bytes = new byte[s.length()];
		s.getBytes(0, bytes.length, bytes, 0);
		return bytes;
	}
	
	/**
	 * Replaces at most 10 occurrences. This bounds the loop when replace contains find. An empty
	 * find prepends replace 10 times.
	 */
	public static String replaceLimited(String src, String find, String replace) {
		String result = src;
		int safety = 0;
		while (safety < 10) {
			int m = result.indexOf(find);
			if (m < 0)
				break;
			result = new StringBuffer(result.substring(0, m)).append(replace).append(result.substring(m + find.length())).toString();
			safety++;
		}
		return result;
	}
	
	public static long waitForTick() {
		// Spin until this system's time source changes
		long t0 = ClockUtil.currentMillis();
		for (;;) {
			long t = ClockUtil.currentMillis();
			if (t != t0)
				return t;
		}
	}
	
	/**
	 * While baseNanos is 0, including during initClock itself, this falls back to the system
	 * clock.
	 */
	public static long currentMillis() {
		// Use the precise clock, offset from the recorded base, when available
		if (baseNanos != 0)
			return baseMillis + ((readPreciseClock() - baseNanos) / 1000000);
		return System.currentTimeMillis();
	}
	
	static {
		// Initialise clock
		initClock();
	}

	/**
	 * preciseClockMethod must be set before baseNanos is read. Waiting for a fresh tick aligns
	 * baseMillis with the start of a millisecond.
	 */
	private static void initClock() {
		// Look up the precise clock method
		try {
			preciseClockMethod = System.class.getMethod(decode("5B54O:6>"));
		} catch (Throwable tr) {
		}

		// Wait for the next increment of time
		long t0 = currentMillis();
		long t1;
		while ((t1 = currentMillis()) == t0)
			;

		// Record base
		baseNanos = readPreciseClock();
		baseMillis = t1;
	}
	
	/**
	 * Same character mapping as in LatencyProbe, using a different constant.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c >= 32 && c <= 126)
				chars[i] = (char) (32 + (10184701 - (int) c) % 95);
		}
		return new String(chars);
	}
}
