package com.obmerex.emp.comm.http;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.service.EMPService;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of HttpCommServices: a message goes through the first live service with a connection
 * to spare; when none has, the caller waits until one is released, at most the time out.
 */
public class HttpResource extends EMPService {

	private List services = new ArrayList();

	private int timeOut = 2000;

	public void addHttpCommService(HttpCommService service) {
		service.setHttpResource(this);
		services.add(service);
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String sendAndWait(String msg) throws EMPException {
		return getService(timeOut).sendAndWait(msg);
	}

	public String sendAndWait(String msg, int timeOut) throws EMPException {
		return getService(timeOut).sendAndWait(msg, timeOut);
	}

	/**
	 * Takes a connection of a free service; HttpCommService.sendAndWait gives it back.
	 */
	private synchronized HttpCommService getService(int timeOut) throws EMPException {
		long end = System.currentTimeMillis() + timeOut;
		while (true) {
			for (int i = 0; i < services.size(); i++) {
				HttpCommService service = (HttpCommService) services.get(i);
				synchronized (service) {
					if (service.isAlive() && service.curConnection < service.getMaxConnection()) {
						service.curConnection++;
						return service;
					}
				}
			}
			long wait = end - System.currentTimeMillis();
			if (wait <= 0) {
				throw new EMPException("HttpResource " + getName() + ": no HttpCommService free");
			}
			try {
				wait(wait);
			} catch (InterruptedException e) {
				throw new EMPException(e);
			}
		}
	}

	public synchronized void releaseResource(HttpCommService service) {
		notifyAll();
	}
}
