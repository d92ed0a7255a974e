/**
 * Receives progress text; LatencyProbe calls onStatus from its worker thread.
 */
public interface StatusListener {
	public void onStatus(String s);
}
