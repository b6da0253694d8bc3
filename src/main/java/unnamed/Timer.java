/*
 * Countdown timer that starts paused with its full duration. While running, it measures against an
 * end time on the wall clock; while paused, it holds the remaining milliseconds in `left`.
 */
package unnamed;

public final class Timer {
	public long duration;
	public boolean paused;
	private long endTime;
	private long left;

	public Timer(long duration) {
		this.duration = duration;
		this.paused = true;
		this.left = duration;
	}

	public final long remaining() {
		if (paused) {
			return left;
		}
		return Math.max(endTime - System.currentTimeMillis(), 0L);
	}

	public final void reset() {
		// Both fields are set, so a reset works whether paused or running.
		left = duration;
		endTime = System.currentTimeMillis() + duration;
	}

	public final void resume() {
		if (paused) {
			paused = false;
			endTime = System.currentTimeMillis() + left;
		}
	}

	public final void pause() {
		if (!paused) {
			// Read while still unpaused, so the live end time is used.
			left = remaining();
			paused = true;
		}
	}

	public final void expire() {
		left = 0L;
		endTime = System.currentTimeMillis();
	}
}
