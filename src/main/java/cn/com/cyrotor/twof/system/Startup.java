/*
 * Boots the game on the first startApp call by starting a GameState, and on any later call resumes
 * the engine instead. initEngine builds the engine, loads shared data, installs the first Scene
 * and then initializes and resumes it. Pause and destroy are passed straight to that engine.
 */
package cn.com.cyrotor.twof.system;

import javax.microedition.midlet.MIDlet;

import unnamed.GameState;
import unnamed.Scene;
import unnamed.Share;
import unnamed.TextRenderer;

/**
 * MIDlet 启动
 *
 *当程序开启时，会分为startCount == 0 和 startCount != 0 的情况
 *
 *resumeEngine()启动引擎
 *pauseApp()暂停引擎
 *destroyApp()摧毁引擎
 */
public final class Startup extends MIDlet {

	/**
	 * 引擎
	 */
	private TextRenderer engine;

	/**
	 * 启动次数
	 */
	public static int startCount = 0;

	/**
	 * 启动
	 */
	public final void startApp() {
		// startCount is static, so only the first start in this VM creates a GameState; every
		// later start goes to resumeEngine.
		if (Startup.startCount == 0) {
			new GameState(this, 0, 0, 0, 0).start();
			Startup.startCount++;
		} else {
			this.resumeEngine();
		}
	}

	/**
	 * 暂停引擎
	 */
	public final void pauseApp() {
		// Needs initEngine to have assigned engine before the platform pauses or destroys the
		// MIDlet.
		this.engine.pause();
	}

	/**
	 * 摧毁引擎
	 */
	public final void destroyApp(boolean z) {
		this.engine.destroy();
	}

	/**
	 * 引擎初始化
	 */
	public void initEngine() {
		this.engine = TextRenderer.create(this, 240, 320, -6, -7);
		this.engine.debugEnabled = false;
		this.engine.soundEnabled = true;
		try {
			// A failure while loading shared data is reported through the engine, and startup
			// still goes on to set the scene and resume.
			Share.load();
		} catch (Throwable ex) {
			this.engine.reportError(ex, "Startup()");
		}
		this.engine.setScreen(new Scene());
		this.engine.initialize();
		this.engine.resume();
	}

	/**
	 * 重新启动引擎
	 */
	public void resumeEngine() {
		this.engine.resume();
	}

	public void reinitEngine() {
		initEngine();
	}

	public void resumeEngineAgain() {
		resumeEngine();
	}
}
