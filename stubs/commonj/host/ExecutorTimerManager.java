/*
 * Stand-in for the CommonJ TimerManager that a Java EE server binds in JNDI (see CommonjHost): timers on the JDK's
 * ScheduledThreadPoolExecutor. A timer with a period repeats with that delay between the end of one expiry and the
 * next. While the manager is suspended, expiring timers wait for resume; stop cancels every timer for good.
 */
package commonj.host;

import commonj.timers.Timer;
import commonj.timers.TimerListener;
import commonj.timers.TimerManager;

import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorTimerManager implements TimerManager {

	private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2, CommonjHost.threads("commonj-timer"));
	private boolean suspended;
	/** the listeners running timerExpired now */
	private int running;

	public ExecutorTimerManager() {
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
	}

	public Timer schedule(TimerListener listener, long delay) {
		return start(listener, delay, 0);
	}

	public Timer schedule(TimerListener listener, long delay, long period) {
		return start(listener, delay, period);
	}

	public Timer schedule(TimerListener listener, Date time) {
		return start(listener, Math.max(0, time.getTime() - System.currentTimeMillis()), 0);
	}

	public Timer schedule(TimerListener listener, Date time, long period) {
		throw new UnsupportedOperationException();
	}

	public Timer scheduleAtFixedRate(TimerListener listener, long delay, long period) {
		throw new UnsupportedOperationException();
	}

	public Timer scheduleAtFixedRate(TimerListener listener, Date time, long period) {
		throw new UnsupportedOperationException();
	}

	private Timer start(TimerListener listener, long delay, long period) {
		if (listener == null || delay < 0 || period < 0) {
			throw new IllegalArgumentException("listener " + listener + ", delay " + delay + ", period " + period);
		}
		ExpiringTimer timer = new ExpiringTimer(listener);
		try {
			timer.future = period == 0 ? executor.schedule(timer, delay, TimeUnit.MILLISECONDS)
					: executor.scheduleWithFixedDelay(timer, delay, period, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			throw new IllegalStateException("TimerManager stopped");
		}
		if (timer.cancelled) {
			timer.future.cancel(false);
		}
		return timer;
	}

	private void expire(ExpiringTimer timer) {
		synchronized (this) {
			try {
				while (suspended && !executor.isShutdown()) {
					wait();
				}
			} catch (InterruptedException e) {
				return;
			}
			if (executor.isShutdown() || timer.cancelled) {
				return;
			}
			running++;
		}
		try {
			timer.listener.timerExpired(timer);
		} finally {
			synchronized (this) {
				running--;
				notifyAll();
			}
		}
	}

	public synchronized void suspend() {
		suspended = true;
	}

	public synchronized void resume() {
		suspended = false;
		notifyAll();
	}

	public synchronized void stop() {
		executor.shutdown();
		notifyAll();
	}

	public synchronized boolean isSuspending() {
		return suspended && running > 0;
	}

	public synchronized boolean isSuspended() {
		return suspended && running == 0;
	}

	public boolean isStopping() {
		return executor.isShutdown() && !executor.isTerminated();
	}

	public boolean isStopped() {
		return executor.isTerminated();
	}

	public synchronized boolean waitForSuspend(long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (isSuspending() && System.currentTimeMillis() < end) {
			wait(end - System.currentTimeMillis());
		}
		return isSuspended();
	}

	public boolean waitForStop(long timeout) throws InterruptedException {
		return executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
	}

	private class ExpiringTimer implements Timer, Runnable {
		final TimerListener listener;
		volatile Future future;
		volatile boolean cancelled;

		ExpiringTimer(TimerListener listener) {
			this.listener = listener;
		}

		public void run() {
			expire(this);
		}

		public boolean cancel() {
			cancelled = true;
			Future f = future;
			return f == null || f.cancel(false);
		}

		public long getPeriod() {
			throw new UnsupportedOperationException();
		}

		public long getScheduledExecutionTime() {
			throw new UnsupportedOperationException();
		}

		public TimerListener getTimerListener() {
			throw new UnsupportedOperationException();
		}
	}
}
