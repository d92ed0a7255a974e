/*
 * Compares SHA.compute on strings and byte arrays with MessageDigest's SHA-1.
 */
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;

public class SHATest {

	/* SHA-1 by java.security.MessageDigest, as uppercase hex */
	static String expected(byte[] data) throws Exception {
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
		// %040X keeps leading zeros, giving 40 uppercase hex digits.
		return String.format("%040X", new BigInteger(1, sha1));
	}

	@Test
	public void hashesAStringAsUppercaseHex() throws Exception {
		assertEquals(expected("abc".getBytes()), SHA.compute("abc"));
	}

	@Test
	public void agreesWithMessageDigestAcrossPaddingBoundaries() throws Exception {
		Random random = new Random(1);
		// Lengths 0 to 200 cross the 64-byte block and padding edges, such as 55 versus 56 bytes;
		// seed 1 makes the data the same on every run.
		for (int n = 0; n <= 200; n++) {
			byte[] data = new byte[n];
			random.nextBytes(data);
			assertEquals("length " + n, expected(data), SHA.compute(data));
		}
	}
}
