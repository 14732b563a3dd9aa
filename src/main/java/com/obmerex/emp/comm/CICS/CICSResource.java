/*
 * Keeps a pool of CICS connections and uses it to send a message to the host and return the reply.
 * initialize builds the first connection from the configured attributes; later connections are
 * clones of the pool's first entry, made on demand by getPoolService when none is free or by the
 * cleaner thread when it resizes the pool. Callers take a connection with getPoolService and must
 * hand it back through releasePoolService, which sendAndReceive does in its finally block. The
 * pool Vector and the counters requestsCount and maxConcurrents are shared with the cleaner thread
 * and are guarded by poolSem. terminate stops the cleaner loop and empties the pool.
 */
package com.obmerex.emp.comm.CICS;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class CICSResource extends EMPService implements Runnable {
	// ID of the component
	public static final String COMPID = "->CICS";
	/**
	 * pool Attributes
	 */
	// Maximum pool size
	private int maxPoolSize = 0;
	// Time between retries
	private long timeBetweenRetries = 2000;
	// Spare pool size ( %)
	private int spare = 0;
	// Time between cleanup (s)
	private int cleanupTime = 0;
	// Pool status information
	private int initialSize = 1; // the initial pool size
	/**
	 * Number of connections added by cloning, raised by getPoolService and resizePool; it is
	 * appended to each clone's name and copied into initialSize when the cleaner starts.
	 */
	private int size; // active size in pool
	/**
	 * Loop condition of the cleaner thread; set by initInstance and cleared by terminate, so the
	 * loop ends after its current sleep.
	 */
	private boolean threadIsAlive = false; // signal for restart and stop the thread
	/**
	 * Connections currently handed out: incremented on each successful getPoolService, decremented
	 * by releasePoolService.
	 */
	private int requestsCount = 0; // requests count when this resource is called
	/**
	 * Highest requestsCount seen since the cleaner's last pass; the cleaner sizes the pool from it
	 * and then resets it to the current requestsCount.
	 */
	private int maxConcurrents = 0;
	/**
	 * Running totals of connections handed out and handed back, both updated under poolSem.
	 */
	private long allocatedConn = 0;
	private long returnedConn = 0;
	/**
	 * CICS Attributes
	 */
	// the host informations
	// host name
	private String gatewayName = null;
	// host port
	private int gatewayPort = 0;
	// server name
	private String serverName = null;
	// the authorization information
	private String userId = null;
	private String password = null;
	// the cics service informations
	private String programName = null;
	private boolean synchronousMode = false;
	// the commArea information
	private int commAreaLength = 0;
	private String transactionId = null;
	// code page
	private String codePage = null;
	// whether to automatic connection
	private boolean automaticConnection = false;
	// the retries times for session establish
	private int establishSessionRetries = 0;
	
	/**
	 * Attribute name/value pairs printed by toString; toString dereferences it, so it must be set
	 * before toString is called.
	 */
	private Map appendAttrs;	//for toString
	
	public void setAutomaticConnection(boolean automaticConnection) {
		this.automaticConnection = automaticConnection;
	}

	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}

	public void setCommAreaLength(int commAreaLength) {
		this.commAreaLength = commAreaLength;
	}

	public void setEstablishSessionRetries(int establishSessionRetries) {
		this.establishSessionRetries = establishSessionRetries;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public void setGatewayPort(int gatewayPort) {
		this.gatewayPort = gatewayPort;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setSynchronousMode(boolean synchronousMode) {
		this.synchronousMode = synchronousMode;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCleanupTime(int cleanupTime) {
		this.cleanupTime = cleanupTime;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setSpare(int spare) {
		this.spare = spare;
	}

	public void setTimeBetweenRetries(long timeBetweenRetries) {
		this.timeBetweenRetries = timeBetweenRetries;
	}

	public void setSize(int size) {
		this.size = size;
	}
	public void setAttributes(Map appendAttrs) {
		this.appendAttrs = appendAttrs;
	}

	public boolean isThreadIsAlive() {
		return threadIsAlive;
	}
	// Collection of CICS Connections
	private Object poolSem = new Object();
	/**
	 * Connections in the pool, filled by initialize and by cloning entry 0; changes that depend on
	 * its size are made under poolSem.
	 */
	private Vector pool = new Vector();
	/**
	 * Position of the last connection handed out, or -1; the next search starts just after it so
	 * requests rotate through the pool.
	 */
	private int indexOfLastSession = -1;

	/**
	 * Stops at the first connection that is not offline; an empty pool counts as all offline and
	 * returns true.
	 */
	public boolean areAllServicesOffline() {
		boolean offline = true;
		CICSConnection aService;
		Enumeration elements = pool.elements();

		while (elements.hasMoreElements() && offline) {
			aService = (CICSConnection) elements.nextElement();
			offline = aService.isOffline();
		}
		EMPLog.log(
			EMPConstance.EMP_COMM,
			EMPLog.TRACE,
			0,
			"CICSResource: areAllServicesOffline : " + offline,
			null);
		return offline;
	}
	/**
	 * Close all connections
	 */
	public void closeAll() {
		CICSConnection aService;
		Enumeration elements;

		EMPLog.log(EMPConstance.EMP_COMM, EMPLog.TRACE, 0, "CICSResource: closeAll", null);
		elements = pool.elements();
		while (elements.hasMoreElements()) {
			aService = (CICSConnection) elements.nextElement();
			try {
				// A failure closing one connection is logged and the loop moves on, so every
				// connection gets a close attempt.
				aService.ccClose();
			} catch (Exception e) {
				EMPLog.log(
					EMPConstance.EMP_COMM,
					EMPLog.TRACE,
					0,
					"CICSResource: ccClose exception" + e.toString(),
					null);
			}

		} // while
	}

	/**
	 * Set all services as not in use
	 */
	protected void freeAll() {
		CICSConnection aService;
		Enumeration elements;

		EMPLog.log(EMPConstance.EMP_COMM, EMPLog.TRACE, 0, "CICSResource: freeAll", null);
		elements = pool.elements();
		while (elements.hasMoreElements()) {
			aService = (CICSConnection) elements.nextElement();
			// Only the in-use flag is cleared; requestsCount is left as it was.
			aService.setInUse(false);
		}
	}

	/**
	 * Obtain a pool service
	 */
	public CICSConnection getPoolService() {
		return getPoolService(true);
	}
	/**
	 * Searches for a free connection from just after the last one handed out to the end, then from
	 * the start, marking it in use and counting it. With none free it clones entry 0 if the pool
	 * is below maxPoolSize (0 means no cap); otherwise, when newChance is set, it waits and tries
	 * once more. Returns null if no connection could be obtained.
	 */
	private synchronized CICSConnection getPoolService(boolean newChance) {
		CICSConnection aFreeSession = null;
		CICSConnection aSession;
		int i;
		// first search in available connections to see if there's an
		// available one
		synchronized (poolSem) {
			// With three connections and indexOfLastSession at 0, this loop checks 1 and 2; if
			// both are busy the second loop checks 0.
			for (i = indexOfLastSession + 1; i < pool.size(); i++) {
				aSession = (CICSConnection) pool.elementAt(i);
				if (aSession.isFree()) {
					// reserve it and return it
					aFreeSession = aSession;
					indexOfLastSession = i;
					aSession.setInUse(true);
					requestsCount++;
					maxConcurrents = Math.max(requestsCount, maxConcurrents);
					break;
				}
			}
			// The pool may have shrunk since indexOfLastSession was set, so it is clamped to the
			// last valid index before the wrap-around search.
			if (aFreeSession == null) {
				// no free sessions, search again from the beginning, maybe there's
				// one?
				if (indexOfLastSession > pool.size() - 1)
					indexOfLastSession = pool.size() - 1;
				for (i = 0; i <= indexOfLastSession; i++) {
					aSession = (CICSConnection) pool.elementAt(i);
					if (aSession.isFree()) {
						// reserve it and return it
						aFreeSession = aSession;
						indexOfLastSession = i;
						aSession.setInUse(true);
						requestsCount++;
						maxConcurrents = Math.max(requestsCount, maxConcurrents);
						break;
					}
				}
			}
		}
		// Once the last slot is used the next search restarts at 0; e.g. with three connections,
		// taking index 2 resets the marker to -1.
		if (indexOfLastSession + 1 == pool.size()) {
			indexOfLastSession = -1;
		}
		// all the sessions are busy, should grow pool in size if possible
		if (aFreeSession != null) {
			EMPLog.log(
				EMPConstance.EMP_COMM,
				EMPLog.TRACE,
				0,
				"CICSResource: getPoolService: " + "service " + indexOfLastSession + " obtained" + " " + aFreeSession.getName());
		} else {
			if (maxPoolSize == 0 || pool.size() < maxPoolSize) {
				try {
					synchronized (poolSem) {
						// Checked again inside the lock because another thread may have grown the
						// pool after the test above, which ran outside it.
						if (maxPoolSize != 0 && pool.size() >= maxPoolSize)
							throw new IllegalStateException("pool is full");
						// clone the first connection
						aFreeSession = ((CICSConnection) pool.elementAt(0)).cloneCICSConnection();
						aFreeSession.setName(aFreeSession.getName() + size);
						insertService(aFreeSession);
						aFreeSession.setInUse(true);
						requestsCount++;
						size++;
						maxConcurrents = Math.max(requestsCount, maxConcurrents);
					}
					EMPLog.log(
						EMPConstance.EMP_COMM,
						EMPLog.TRACE,
						0,
						"CICSResource: getPoolService: " + "service " + indexOfLastSession + " obtained" + " " + aFreeSession.getName());

				} catch (Exception e) {
					EMPLog.log(
						EMPConstance.EMP_COMM,
						EMPLog.ERROR,
						0,
						"CICSResource: getPoolService:" + " obtained exception:" + e.toString());
				}
			} else {
				if (newChance && timeBetweenRetries > 0) {
					// there's a time between tries
					try {
						// The method is synchronized on this object, so wait releases that monitor
						// while pausing up to timeBetweenRetries ms.
						wait(timeBetweenRetries);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return null;
					}
					// Retried with newChance false, so finding the pool full a second time returns
					// null instead of waiting again.
					aFreeSession = this.getPoolService(false);
					return aFreeSession;
				}
				EMPLog.log(
					EMPConstance.EMP_COMM,
					EMPLog.TRACE,
					0,
					"CICSResource: getPoolService: " + "No free service obtained.");
			}
		}
		if (aFreeSession != null) {
			synchronized (poolSem) {
				try {
					allocatedConn++;
				} catch (Exception e) {
					allocatedConn = 0;
				}
			}
		}
		return aFreeSession;
	}
	/**
	 * Initialize the services (if defined) and create the pool
	 */
	public void initialize() throws EMPException {
		// create the default connection
		CICSConnection cc = new CICSConnection();
		cc.setGatewayName(gatewayName);
		cc.setGatewayPort(gatewayPort);
		cc.setServerName(serverName);
		cc.setUserId(userId);
		cc.setPassword(password);
		cc.setProgramName(programName);
		cc.setSynchronousMode(synchronousMode);
		cc.setCommAreaLength(commAreaLength);
		cc.initCommArea(commAreaLength);
		cc.setTransactionId(transactionId);
		cc.setCodePage(codePage);
		cc.setAutomaticConnectionEstablishment(automaticConnection);
		cc.setEstablishSessionRetries(establishSessionRetries);
		cc.setTimeBetweenRetries(timeBetweenRetries);
		cc.initInstance();
		insertService(cc);
		// The cleaner thread is started here only for a positive cleanupTime, while initInstance
		// itself checks only for non-zero.
		if (cleanupTime > 0) {
			initInstance();
		}
	}
	/**
	 * Start the pool cleaner thread
	 */
	public void initInstance() {
		// initialSize becomes the lower bound the cleaner will not shrink the pool below.
		initialSize = size;

		try {
			if (cleanupTime != 0) {
				cleanerThread = new Thread(this);
				threadIsAlive = true;
				cleanerThread.start();
			}
		} catch (Exception e) {
			EMPLog.log(
				EMPConstance.EMP_COMM,
				EMPLog.ERROR,
				0,
				"CICSResource: Error in initializing cleaner thread :" + e.toString());
			throw new IllegalStateException("Error in initializing cleaner thread :" + e.toString());
		}
	}
	/**
	 * Insert a new connection in the pool
	 */
	public void insertService(CICSConnection aService) {
		EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "CICSResource: insertService :" + aService.toString());
		pool.addElement(aService);
	}
	/**
	 * Release the service
	 */
	public void releasePoolService(CICSConnection aConnection) {
		EMPLog.log(
			EMPConstance.EMP_COMM,
			EMPLog.INFO,
			0,
			"CICSResource: releasePoolService :" + aConnection.toString());
		synchronized (poolSem) {
			// Each call lowers requestsCount by one, so it must be called exactly once per
			// connection obtained.
			aConnection.setInUse(false);
			requestsCount--;
			try {
				returnedConn++;
			} catch (Exception e) {
				returnedConn = 0;
			}
		}
	}
	/**
	 * Remove all sesions
	 */
	protected void removeAll() {
		CICSConnection session;

		EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "CICSResource: removeAll");

		Enumeration elements = pool.elements();
		while (elements.hasMoreElements()) {
			session = (CICSConnection) elements.nextElement();
			session.setInUse(false);
			removeService(session);
			// removeService changes the Vector, so the enumeration is taken afresh after each
			// removal and the loop runs until the pool is empty.
			elements = pool.elements(); // getting it again for safety
		}
	}
	/**
	 * Remove a CICSConnection from the pool
	 */
	public void removeService(CICSConnection aService) {
		int i;

		EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "CICSResource: removeService : " + aService.toString());
		synchronized (poolSem) {
			// only remove services that are free or offline
			if (aService.isFree() || aService.isOffline()) {
				if ((i = pool.indexOf(aService)) >= 0)
					pool.removeElementAt(i);
				// Busy connections that are not offline fail the test above and stay in the pool
				// untouched.
				aService.terminate();
			}
		}
	}
	/**
	 * Grow or shrink the pool towards newSize
	 */
	private void resizePool(long newSize) {
		// Growth is capped at maxPoolSize and adds idle clones of entry 0; shrinking removes only
		// free connections and never goes below the larger of newSize and initialSize.
		EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "Resizing communications pool.");

		if (newSize > pool.size()) {
			// size up
			long min = Math.min(newSize, maxPoolSize);
			while (pool.size() < min) {
				try {
					synchronized (poolSem) {
						// Rechecked under the lock because getPoolService may add connections at
						// the same time.
						if (pool.size() >= min)
							break;
						CICSConnection aSession =
							((CICSConnection) pool.elementAt(0)).cloneCICSConnection();
						aSession.setName(aSession.getName() + size);
						insertService(aSession);
						aSession.setInUse(false);
						size++;
					}
				} catch (Exception e) { // clone exceptions
					EMPLog.log(
						EMPConstance.EMP_COMM,
						EMPLog.ERROR,
						0,
						"CICSResource: Exception in creating pool instances:" + e.toString());
					// A failed clone ends growth for this pass instead of retrying.
					break;
				}
			}
		} else { // size down - do not go lower than initial size
			Enumeration elements;
			CICSConnection aSession;

			elements = pool.elements();
			// Stops once the pool is down to the larger of newSize and initialSize, or when every
			// entry has been visited.
			while (elements.hasMoreElements()
				&& pool.size() > Math.max(newSize, initialSize)) {
				aSession = (CICSConnection) elements.nextElement();
				synchronized (poolSem) {
					if (aSession.isFree()) {
						removeService(aSession);
					}
				}
			}
		}
	}
	private Thread cleanerThread;
	/**
	 * Thread run operations
	 */
	public void run() {
		try {
			// cleanupTime is in seconds; the first resize happens one full interval after the
			// thread starts.
			Thread.sleep(cleanupTime * 1000);
			while (isThreadIsAlive())
			{
				// Target size is peak concurrent use plus spare percent, with a peak of 0 treated
				// as 1; e.g. peak 4 and spare 25 give round(4 * 1.25) = 5.
				resizePool(Math.round(
						(maxConcurrents == 0 ? 1 : maxConcurrents) * (1.0 + 0.01 * spare)));
				synchronized (poolSem) {
					// Cannot set to 0 - consider session in use
					maxConcurrents = requestsCount;
				}
				Thread.sleep(cleanupTime * 1000);
			}
			cleanerThread = null;
		} catch (Exception e) {
			EMPLog.log(
				EMPConstance.EMP_COMM,
				EMPLog.ERROR,
				0,
				"CICSResource: Error in monitoring pool:" + e.toString());
		}
	}

	public void terminate() {
		EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "terminate");

		// Clearing the flag lets the cleaner loop exit after its current sleep; the pool is then
		// marked free so removeAll can delete every entry.
		threadIsAlive = false;
		synchronized (poolSem) {
			freeAll();
			removeAll();
		}
	}
		public String sendAndReceive(String aMessage, long aTimeout, Context aContext) throws EMPException{
			// The context's data element must be a KeyedCollection, or the cast throws.
			return sendAndReceive(aMessage, aTimeout, (KeyedCollection)aContext.getDataElement());
		}
	public String sendAndReceive(String aMessage, long aTimeout, KeyedCollection aKColl) throws EMPException {

		CCMessage msg;
		String hMessage; // message from host
		CICSConnection connection;

		hMessage = null;
		connection = null;
		try {
			// Any failure, including a null connection from getPoolService, is wrapped in
			// EMPException; the finally block still releases a connection that was obtained.
			connection = getPoolService();
			
			//do open
			connection.ccOpen();
			
			msg = connection.ccSendReceive(aMessage, aTimeout);
			// A null message or a nonzero receive code leaves the result null, which
			// SendToCICSAction reports as a communication error.
			if (msg != null && msg.getReceiveRC() == 0)
				hMessage = msg.getDataReceived();

		} catch (Exception e) {
			throw new EMPException(e);
		} finally {
			if (connection != null){
				releasePoolService(connection);				
			}
		}
		return hMessage;
	} 

	public String toString() {
		StringBuffer s = new StringBuffer("<CICSResource ");
		// Each entry of appendAttrs becomes name="value"; e.g. key a with value b gives
		// <CICSResource  a="b" />.
		Iterator it = appendAttrs.keySet().iterator();
		String attrId;
		String attrValue;
		while(it.hasNext()){
			attrId = it.next().toString();
			attrValue = appendAttrs.get(attrId).toString();
			s.append(" ").append(attrId).append("=\"");
			s.append(attrValue).append("\"");
		}
		s.append(" />");
		return s.toString();
	}//toString()
}
