/*
 * Runs the AddRTAPass program in a separate JVM against temporary UTF-16 files and checks how it
 * rewrites them. bin writes a fixture, run passes the arguments and collects the exit status and
 * output, and read decodes the result for comparison. BIN mixes CRLF and bare LF endings and holds
 * two password lines, a bracketed one and a batchpass= one. So the expected texts show that every
 * output line ends in CRLF, that the first password line is replaced in place and that the later
 * one is dropped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AddRTAPassTest {

	private static final String BIN = "a=1\r\n[batchpass]\r\nb=2\nbatchpass=OLD\r\nc=3\r\n";

	private File bin(String text) throws Exception {
		File f = File.createTempFile("test", ".bin");
		f.deleteOnExit();
		// getBytes("UTF-16") writes a byte-order mark first, and read decodes the same way.
		Files.write(f.toPath(), text.getBytes("UTF-16"));
		return f;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-16");
	}

	/* Runs the program as its users start it; returns the exit status and appends the output */
	private int run(StringBuffer out, String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = "target/classes";
		cmd[3] = "AddRTAPass";
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Error output is merged into the captured text, and all of it is read before waitFor so
		// the child cannot block on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		out.append(new String(p.getInputStream().readAllBytes()));
		return p.waitFor();
	}

	@Test
	public void setsPasswordWhereTheFirstPasswordLineStood() throws Exception {
		File f = bin(BIN);
		StringBuffer out = new StringBuffer();
		assertEquals(0, run(out, "secret", "-binfile:" + f));
		// The stored value is the SHA-1 of the password's ASCII bytes, as 40 uppercase hex digits.
		String hash = SHATest.expected("secret".getBytes("US-ASCII"));
		assertEquals("a=1\r\nbatchpass=" + hash + "\r\nb=2\r\nc=3\r\n", read(f));
		assertTrue(out.toString(), out.indexOf("Password changed") >= 0);
	}

	@Test
	public void removeWritesTheEmptyPasswordLine() throws Exception {
		File f = bin(BIN);
		assertEquals(0, run(new StringBuffer(), "-remove", "-binfile:" + f));
		assertEquals("a=1\r\n[batchpass]\r\nb=2\r\nc=3\r\n", read(f));
	}

	@Test
	public void passwordGoesAtTheEndWhenThereIsNone() throws Exception {
		File f = bin("a=1\nb=2\n");
		assertEquals(0, run(new StringBuffer(), "-remove", "-binfile:" + f));
		assertEquals("a=1\r\nb=2\r\n[batchpass]\r\n", read(f));
	}

	@Test
	public void mistakesExitWith255AndLeaveTheFile() throws Exception {
		File f = bin(BIN);
		byte[] before = Files.readAllBytes(f.toPath());
		StringBuffer out = new StringBuffer();
		assertEquals(255, run(out));
		assertTrue(out.toString(), out.indexOf("Usage:") >= 0);
		out.setLength(0);
		assertEquals(255, run(out, "-binfile:" + f));
		assertTrue(out.toString(), out.indexOf("Usage:") >= 0);
		out.setLength(0);
		assertEquals(255, run(out, "secret", "-binfile:" + f + ".missing"));
		assertTrue(out.toString(), out.indexOf("ERROR") >= 0);
		out.setLength(0);
		// Giving a password together with -remove is refused like the other mistakes; the last
		// assertion checks that none of the four runs changed the file.
		assertEquals(255, run(out, "secret", "-remove", "-binfile:" + f));
		assertTrue(out.toString(), out.indexOf("ERROR") >= 0);
		assertArrayEquals(before, Files.readAllBytes(f.toPath()));
	}
}
