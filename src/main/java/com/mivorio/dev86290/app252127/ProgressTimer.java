/*
 * Calls the wrapped runnable every 500 ms on the handler's thread for as long as running stays
 * set.
 */
package com.mivorio.dev86290.app252127;

import android.os.Handler;

/**
 * Runs a runnable every interval while running. The owner starts it by posting runnable on handler
 * and setting running, and stops it by removing runnable and clearing running.
 */
final class ProgressTimer implements Runnable {

	/**
	 * Created with no Looper argument, so it posts to the thread that constructs the timer.
	 */
	final Handler handler = new Handler();
	final Runnable runnable = this;
	final long interval;
	boolean running;
	private final Runnable wrapped;

	ProgressTimer(Runnable argWrapped) {
		wrapped = argWrapped;
		interval = 500;
	}

	@Override
	public void run() {
		wrapped.run();
		// Clearing running ends the chain after the current call.
		if (running) {
			handler.postDelayed(runnable, interval);
		}
	}
}
