import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.net.URL;

/**
 * Example: an applet that measures the latency to a server, shows each status as it comes and
 * hands the result to its page. main plays the browser's part.
 */
public class LatencyExample extends Applet implements StatusListener {

	private URL target;

	private AlignedLabel status = new AlignedLabel("Measuring...", AlignedLabel.CENTER);

	public LatencyExample(URL target) {
		this.target = target;
	}

	public void init() {
		setLayout(new BorderLayout());
		add(status, BorderLayout.CENTER);
	}

	public void start() {
		int latency = new LatencyProbe().measureLatency(this, target);
		JsBridge.js(this, "latency(" + latency + ")");
		System.out.println("Latency: " + latency + " ms");
	}

	public void onStatus(String s) {
		status.setText(s);
	}

	public static void main(String[] args) throws Exception {
		LatencyExample applet = new LatencyExample(new URL(args[0]));
		Frame frame = new Frame("Latency");
		frame.add(applet);
		frame.setSize(320, 80);
		frame.show();
		applet.init();
		applet.start();
		System.exit(0);
	}
}
