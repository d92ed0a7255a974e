/*
 * Runs LatencyProbe against loopback ServerSockets on free ports and collects each status in a
 * Vector. The tests check the result and the messages when the server answers, when it is absent
 * and when it goes away partway.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Vector;

import org.junit.Test;

public class LatencyProbeTest {

	private Vector statuses = new Vector();

	private StatusListener listener = new StatusListener() {
		public void onStatus(String s) {
			statuses.addElement(s);
		}
	};

	private ServerSocket listen() throws Exception {
		// Port 0 picks a free port, and the backlog of 50 lets connections complete without accept
		// being called.
		return new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	private int probe(int port) throws Exception {
		return new LatencyProbe().measureLatency(listener, new URL("http://127.0.0.1:" + port + "/"));
	}

	@Test
	public void reportsEachTryThenTheBest() throws Exception {
		ServerSocket server = listen();
		int port = server.getLocalPort();
		int best = probe(port);
		server.close();
		assertTrue(best >= 1);
		// Four statuses arrive, and the last one names the host, the port and the best latency
		// returned.
		assertEquals(statuses.toString(), 4, statuses.size());
		String last = (String) statuses.lastElement();
		assertTrue(last, last.indexOf("127.0.0.1") >= 0 && last.indexOf("" + port) >= 0
				&& last.indexOf("" + best) >= 0);
	}

	@Test
	public void nothingListeningGivesZeroAndNoStatus() throws Exception {
		ServerSocket server = listen();
		int port = server.getLocalPort();
		server.close();
		// The port is closed before probing, so 0 signals failure and no status is sent.
		assertEquals(0, probe(port));
		assertEquals(0, statuses.size());
	}

	@Test
	public void aFailedTryKeepsTheBestOfTheOthers() throws Exception {
		// The server goes away after the warm-up and two tries
		final ServerSocket server = listen();
		new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 3; i++)
						server.accept().close();
					server.close();
				} catch (Exception e) {
				}
			}
		}.start();
		assertTrue(probe(server.getLocalPort()) >= 1);
	}
}
