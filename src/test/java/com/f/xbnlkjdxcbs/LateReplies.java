package com.f.xbnlkjdxcbs;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's application is set up, waits (at most 5 s) until no request, download or
 * AsyncTask thread that an earlier test started is still at work. Robolectric empties the main looper
 * early in that set-up and runs it again before the new test's instrumentation exists, so a reply
 * posted in between would fail the next test.
 */
public class LateReplies implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		long end = System.currentTimeMillis() + 5000;
		while (working() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static boolean working() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			if ((name.startsWith("xutils-") || name.startsWith("AsyncTask #")) && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}
}
