/*
 * Holds a static suspended flag and forwards start to the midlet's initEngine. The four int
 * constructor arguments are not kept.
 */
package unnamed;

import cn.com.cyrotor.twof.system.Startup;

public final class GameState {
	static boolean suspended;

	private final Startup midlet;

	public GameState(Startup midlet, int a, int b, int c, int d) {
		this.midlet = midlet;
	}

	public final void start() {
		midlet.initEngine();
	}

	public static boolean isSuspended() {
		return suspended;
	}
}
