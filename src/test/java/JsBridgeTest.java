/*
 * Swaps System.out for a buffer while JsBridge.js runs with a fresh Applet, and restores it in
 * finally. The script must then appear in the buffer, where the applet window's eval prints it.
 */
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JsBridgeTest {

	@Test
	public void scriptReachesTheAppletsWindow() {
		PrintStream out = System.out;
		ByteArrayOutputStream window = new ByteArrayOutputStream();
		System.setOut(new PrintStream(window, true));
		try {
			JsBridge.js(new Applet(), "document.title = 'latency: 12'");
		} finally {
			System.setOut(out);
		}
		assertTrue(window.toString(), window.toString().indexOf("document.title = 'latency: 12'") >= 0);
	}
}
