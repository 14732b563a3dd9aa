/*
 * Stand-in for the CommonJ WorkManager that a Java EE server binds in JNDI (see CommonjHost): each work runs on a
 * thread of the JDK's cached thread pool, and its listener hears it accepted, started and completed, with the
 * exception that it threw, if any.
 */
package commonj.host;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorWorkManager implements WorkManager {

	private final ExecutorService executor = Executors.newCachedThreadPool(CommonjHost.threads("commonj-work"));

	public WorkItem schedule(Work work) {
		throw new UnsupportedOperationException();
	}

	public WorkItem schedule(final Work work, final WorkListener listener) {
		if (work == null) {
			throw new IllegalArgumentException("no work");
		}
		final Item item = new Item(work, listener);
		item.fire(WorkEvent.WORK_ACCEPTED, null);
		executor.execute(new Runnable() {
			public void run() {
				item.fire(WorkEvent.WORK_STARTED, null);
				WorkException failure = null;
				try {
					work.run();
				} catch (RuntimeException e) {
					failure = new WorkException(e);
				}
				item.fire(WorkEvent.WORK_COMPLETED, failure);
			}
		});
		return item;
	}

	public boolean waitForAll(Collection items, long timeout) {
		throw new UnsupportedOperationException();
	}

	public Collection waitForAny(Collection items, long timeout) {
		throw new UnsupportedOperationException();
	}

	private static class Item implements WorkItem {
		final Work work;
		final WorkListener listener;
		volatile int status;

		Item(Work work, WorkListener listener) {
			this.work = work;
			this.listener = listener;
		}

		void fire(final int type, final WorkException exception) {
			status = type;
			if (listener == null) {
				return;
			}
			WorkEvent event = new WorkEvent() {
				public int getType() {
					return type;
				}

				public WorkItem getWorkItem() {
					return Item.this;
				}

				public WorkException getException() {
					return exception;
				}
			};
			if (type == WorkEvent.WORK_ACCEPTED) {
				listener.workAccepted(event);
			} else if (type == WorkEvent.WORK_STARTED) {
				listener.workStarted(event);
			} else {
				listener.workCompleted(event);
			}
		}

		public Work getResult() {
			return work;
		}

		public int getStatus() {
			return status;
		}

		public int compareTo(Object o) {
			throw new UnsupportedOperationException();
		}
	}
}
