/*
 * Stand-in for the Java EE server's part in CommonJ, a host that is not rebuilt here: it binds a TimerManager and a
 * WorkManager (ExecutorTimerManager, ExecutorWorkManager, over the JDK's executors) in JNDI, which is simple-jndi's
 * in-memory context (src/main/resources/jndi.properties), under the names that EMP's TimerManagerResource and
 * WorkManagerResource look up. Call bind before the EMP application that uses them starts.
 */
package commonj.host;

import java.util.concurrent.ThreadFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class CommonjHost {

	public static void bind(String timerManagerName, String workManagerName) throws NamingException {
		InitialContext context = new InitialContext();
		context.rebind(timerManagerName, new ExecutorTimerManager());
		context.rebind(workManagerName, new ExecutorWorkManager());
	}

	/** Daemon threads, so that the managers never keep the JVM alive. */
	static ThreadFactory threads(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
