/*
 * Runs a JavaScript string in the browser window hosting the given applet.
 */
import java.applet.Applet;

import netscape.javascript.JSObject;

public class JsBridge {
	
	public static void js(Applet app, String script) {
		JSObject window = JSObject.getWindow(app);
		window.eval(script);
	}
	
}
