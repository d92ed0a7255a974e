/**
 * Computes the SHA-1 digest of a byte array, or of a string's bytes in the platform default
 * charset, returned as 40 uppercase hex characters. Input is padded to whole 64-byte blocks. Each
 * block is expanded to 80 words and mixed through four 20-round stages into five running hash
 * words.
 */
public class SHA {
	private static char[] HEX = { '0', '1', '2', '3', '4',
		'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String compute(byte[] data) {
		int dataLen = data.length;
		// Padding holds the 0x80 byte, zeros and an 8-byte length; e.g. 3 bytes of data need 61
		// padding bytes to make 64, while 56 bytes need 72 to reach 128.
		byte[] pad = new byte[((dataLen + 1 + 8 + 63) / 64 * 64) - dataLen];
		pad[0] = (byte) 0x80;
		long bitlength = dataLen * 8L;
		// The bit length goes into the last eight pad bytes, most significant first.
		for (int i = 0; i < 8; i++)
			pad[pad.length - 1 - i] = (byte) ((bitlength >> (i * 8)) & 0xFF);

		int h0 = 0x67452301;
		int h1 = 0xefcdab89;
		int h2 = 0x98badcfe;
		int h3 = 0x10325476;
		int h4 = 0xc3d2e1f0;
		int[] words = new int[80];

		int length = dataLen + pad.length;
		for (int i = 0; i < length; ) {
			for (int j = 0; j < 16; j++) {
				// Read the next 4 bytes
				int t = 0;
				// Bytes are packed big-endian, read from data and then from pad.
				for (int k = 0; k < 4; k++, i++)
					t = (t << 8) | (i < dataLen ? (0xff & data[i])
							: (0xff & pad[i - dataLen]));
				words[j] = t;
			}
			for (int j = 16; j < 80; j++) {
				int t = (words[j - 3] ^ words[j - 8]
					^ words[j - 14] ^ words[j - 16]);
				words[j] = (t << 1) | (t >>> (32 - 1));
			}

			int a = h0;
			int b = h1;
			int c = h2;
			int d = h3;
			int e = h4;

			for (int j = 0; j < 20; j++) {
				int t = ((a << 5) | (a >>> (32 - 5)))
					+ ((b & c) | ((~b) & d)) + e + words[j] + 0x5A827999;
				e = d;
				d = c;
				c = ((b << 30) | (b >>> (32 - 30)));
				b = a;
				a = t;
			}

			for (int j = 20; j < 40; j++) {
				int t = ((a << 5) | (a >>> (32 - 5)))
					+ (b ^ c ^ d) + e + words[j] + 0x6ED9EBA1;
				e = d;
				d = c;
				c = ((b << 30) | (b >>> (32 - 30)));
				b = a;
				a = t;
			}

			for (int j = 40; j < 60; j++) {
				int t = ((a << 5) | (a >>> (32 - 5)))
					+ ((b & c) | (b & d) | (c & d)) + e + words[j] + 0x8F1BBCDC;
				e = d;
				d = c;
				c = ((b << 30) | (b >>> (32 - 30)));
				b = a;
				a = t;
			}

			for (int j = 60; j < 80; j++) {
				int t = ((a << 5) | (a >>> (32 - 5)))
					+ (b ^ c ^ d) + e + words[j] + 0xCA62C1D6;
				e = d;
				d = c;
				c = ((b << 30) | (b >>> (32 - 30)));
				b = a;
				a = t;
			}

			h0 += a;
			h1 += b;
			h2 += c;
			h3 += d;
			h4 += e;
		}

		StringBuffer sb = new StringBuffer(40);
		outputHex(sb, h0);
		outputHex(sb, h1);
		outputHex(sb, h2);
		outputHex(sb, h3);
		outputHex(sb, h4);

		return sb.toString();
	}

	public static String compute(String input) {
		return compute(input.getBytes());
	}

	/**
	 * Writes the word's eight hex digits from the top nibble down.
	 */
	private static void outputHex(StringBuffer buf, int n) {
		for (int i = 0; i < 8; i++) {
			buf.append(HEX[n >>> 28]);
			n <<= 4;
		}
	}
}
