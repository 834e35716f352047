package io.presage.scheduler;

import java.util.TimerTask;

final class FlushTask extends TimerTask {
	final EventScheduler owner;

	/**
	 * Creates a task that flushes the given scheduler.
	 * 
	 */
	FlushTask(EventScheduler scheduler) {
		super();
		this.owner = scheduler;
	}

	@Override
	public final void run() {
		// Set first, so enqueue rejects events while the queue is sent.
		this.owner.finished = true;
		this.owner.run();
	}
}
