package io.presage.scheduler;

import io.presage.data.Payload;
import io.presage.events.Event;
import io.presage.events.EventFactory;
import io.presage.events.EventSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends Thread, but run is called directly by FlushTask on the timer's thread.
 */
public final class EventScheduler extends Thread {
	/**
	 * A <code>TimerTask</code> for passing collected events from the local
	 * buffer to the sender.
	 */
	private TimerTask flushTask;
	/**
	 * An event queue. It basically is a buffer so that events are sent
	 * after a short delay.
	 */
	private ArrayList<Event> pending;
	/**
	 * An event sender.
	 */
	private EventSender sender;
	/**
	 * Set once the queued events are being sent. No further events are
	 * accepted after that.
	 */
	volatile boolean finished;
	/**
	 * A <code>Timer</code> that runs the flush task once.
	 */
	private Timer timer;

	public EventScheduler() {
		super();

		this.timer = null;

		this.pending = new ArrayList<Event>();
		this.finished = false;
		this.flushTask = new FlushTask(this);

		this.sender = new EventSender();
	}

	/**
	 * Register an event in a event queue.
	 * 
	 */
	public final synchronized void enqueue(Event event) {
		// Once finished is set, new events are silently dropped.
		if (!this.finished) {
			// The first event starts a one-shot timer firing after 150 ms, and later events join
			// the same batch.
			if (this.timer == null) {
				this.timer = new Timer();
				this.timer.schedule(this.flushTask,
						150);
			}
			this.pending.add(event);
		}
	}

	/**
	 * Task : Retrieve pending events and pass them to the sender.
	 */
	@Override
	public final synchronized void run() {
		// Sends a "home" intent event first when the queue holds a "close" event but no "home" one.
		ArrayList<String> names = new ArrayList<String>();
		for (Iterator<Event> iterator = this.pending.iterator(); iterator.hasNext();) {
			names.add(iterator.next().getName());
		}
		if (!names.contains("home") && names.contains("close")) {
			EventFactory.init();
			this.sender.send(EventFactory.create("home", "intent", new Payload(
					new ArrayList())));
		}

		for (Iterator<Event> iterator = this.pending.iterator(); iterator.hasNext();) {
			Event event = iterator.next();
			this.sender.send(event);
		}
		// Flushed once, after the whole batch.
		this.sender.flush();
	}
}
