/*
 * Grants at most one request per timer period: run re-arms the flag requestState consumes.
 */
package de.ixririx.plots;

final class PlotsTimer implements Runnable {
	
	private boolean state = true;
	
	public final synchronized boolean requestState() {
		if (!state) {
			return false;
		}
		state = false;
		return true;
	}

	@Override
	public final synchronized void run() {
		this.state = true;
	}
}
