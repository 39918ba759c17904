package com.belrebex.util;

/**
 * Starts when it is created; display logs a label with the milliseconds since then.
 */
public class Timer {

	private long start = System.currentTimeMillis();

	public long getElapsed() {
		return System.currentTimeMillis() - start;
	}

	public void display(int level, String label) {
		Global.P(level, label + ": " + getElapsed() + " ms");
	}
}
