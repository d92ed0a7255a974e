package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's JavaScript bridge, which came with the browser's Java plug-in. The
 * window of an applet prints each script it is asked to evaluate on standard output and returns
 * null.
 */
public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object eval(String script) {
		System.out.println(script);
		return null;
	}
}
