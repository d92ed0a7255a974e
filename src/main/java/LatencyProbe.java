/*
 * Measures TCP connect time to a URL's host on a worker thread and keeps the best of several
 * tries. measureLatency stores the listener and target, starts the thread running run, and waits
 * while lastTick, which both threads update, shows progress. It then clears running, which stops
 * further status reports and tries; bestLatency stays 0 if no attempt succeeded.
 */
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class LatencyProbe implements Runnable {

	private boolean running;
	private StatusListener listener;
	private URL target;
	private long lastTick;
	private int bestLatency = 0;

	private int measureConnect(InetAddress addr, int port) {
		// Make a single connection attempt and time it
		Socket s = null;
		try {
			// Attempt the connection
			lastTick = ClockUtil.currentMillis();
			// Starting just after a clock tick and ending with calibratedTime narrows the error of
			// a coarse clock; results are at least 1, or -1 on failure.
			long n1 = ClockUtil.waitForTick();
			s = new Socket(addr, port);
			long n2 = ClockUtil.calibratedTime();
			lastTick = ClockUtil.currentMillis();

			// Record latency and close socket
			int lat = Math.max(1, (int) (n2 - n1));
			try {
				s.close();
			} catch (Throwable tr) {
			}
			s = null;
			return lat;
		} catch (Throwable tr) {
			// Connection failed
			try {
				s.close();
			} catch (Throwable tr2) {
			}
			s = null;
			return -1;
		}
	}

	public int measureLatency(StatusListener listener, URL target) {

		// Initialise
		running = true;
		this.listener = listener;
		this.target = target;

		Thread thread = new Thread(this, decode("%X~allmE }}"));
		thread.start();

		// Wait for completion
		lastTick = ClockUtil.currentMillis();
		// The limit is 8000 ms since the worker last touched lastTick, not since the start, so a
		// slow but progressing probe keeps waiting.
		while (thread.isAlive() && ClockUtil.currentMillis() - lastTick < 8000)
			try {
				thread.join(1000);
			} catch (Throwable tr) {
			}

		// Return latency
		running = false;
		return bestLatency;
	}

	private void reportStatus(String s) {
		if (running)
			listener.onStatus(s);
	}

	public void run() {
		InetAddress addr = null;
		lastTick = ClockUtil.currentMillis();
		try {
			// IP address based host
			addr = InetAddress.getByName(InetAddress.getByName(target
					.getHost()).getHostAddress());
		} catch (Throwable tr) {
		}
		if (addr != null) {
			// Try to measure latency to testing server
			lastTick = ClockUtil.currentMillis();
			int port = target.getPort();
			port = (port > 0 ? port : 80);
			// This first connection is a warm-up whose time is discarded.
			measureConnect(addr, port);
			int bestRecord = -1;
			for (int i = 0; running && i < 3; i++) {
				int r = measureConnect(addr, port);
				if (r > 0) {
					reportStatus(decode("R") + r + decode("Rd^"));
					bestRecord = (bestRecord < 0 ? r : Math.min(bestRecord, r));
				}
			}
			if (bestRecord > 0) {
				bestLatency = bestRecord;
				reportStatus(decode(" }}5") + bestRecord + decode("RJ") + addr
						+ decode("8") + port + decode("I"));
			}
		}
	}
	
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c >= 32 && c <= 126)
				chars[i] = (char) (32 + (677147 - (int) c) % 95);
		}
		return new String(chars);
	}
}
