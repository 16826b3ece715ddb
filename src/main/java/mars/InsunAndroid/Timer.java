package mars.InsunAndroid;

import android.os.Handler;

/**
 * Runs a task every period on the thread that created the Timer (through a Handler), so the task
 * may touch views.
 */
public class Timer {
	private final Handler handler = new Handler();
	private final Runnable task;
	private final int period;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		public void run() {
			// The next tick is posted before the task runs, so a task that calls stop() removes it
			// and one that calls stop() then start() still leaves a single tick pending.
			handler.postDelayed(this, period);
			task.run();
		}
	};

	public Timer(int periodMs, Runnable task) {
		this.period = periodMs;
		this.task = task;
	}

	/** Starts ticking; does nothing while already running. */
	public void start() {
		if (running) {
			return;
		}
		running = true;
		handler.postDelayed(tick, period);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
