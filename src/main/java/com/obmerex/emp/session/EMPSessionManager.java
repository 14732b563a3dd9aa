/*
 * Keeps every live session in one synchronized map keyed by id, and each lookup goes through it. A
 * servlet or portlet request uses its container session's id as the key and stores the EMPSession
 * back in that container session, so when the container unbinds it, valueUnbound removes it here.
 * Any other request object is itself the lookup key, and sessions created that way get a fresh
 * random id and expire after sessionTimeout idle seconds. Each id lookup and each getSessions call
 * purges these expired sessions, and each session returned has its access time refreshed.
 */
package com.obmerex.emp.session;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The session manager service of the web layer. The session of an HTTP or portlet request lives in
 * the container's session, under the same id, and ends with it; a session asked for by id (the web
 * services) ends after sessionTimeout seconds without a request. All live sessions are kept by id.
 */
public class EMPSessionManager extends EMPService implements SessionManager {

	/**
	 * Compound check-then-act steps lock this map, the same monitor the synchronized wrapper uses,
	 * so they stay atomic against its single get, put and remove calls.
	 */
	private Map sessions = Collections.synchronizedMap(new HashMap());

	private int sessionTimeout = 1800;

	public Session getSession(Object request, Object response, boolean create) {
		EMPSession session = null;
		if (request instanceof HttpServletRequest) {
			HttpSession httpSession = ((HttpServletRequest) request).getSession(create);
			if (httpSession != null) {
				session = getSession(httpSession.getId(), create);
				// Written only when the container session lacks this object, so repeat requests do
				// not rebind it.
				if (session != null && httpSession.getAttribute(EMPConstance.ATTR_SESSION) != session) {
					httpSession.setAttribute(EMPConstance.ATTR_SESSION, session);
				}
			}
		} else if (request instanceof PortletRequest) {
			PortletSession portletSession = ((PortletRequest) request).getPortletSession(create);
			if (portletSession != null) {
				session = getSession(portletSession.getId(), create);
				if (session != null && portletSession.getAttribute(EMPConstance.ATTR_SESSION, PortletSession.APPLICATION_SCOPE) != session) {
					portletSession.setAttribute(EMPConstance.ATTR_SESSION, session, PortletSession.APPLICATION_SCOPE);
				}
			}
		} else {
			removeExpiredSessions();
			session = (EMPSession) sessions.get(request);
			// The purge above skips sessions not marked byId, so this check also expires a
			// container-created session looked up by its id. With 1800 seconds the limit is
			// 1,800,000 ms, and the long multiply keeps large timeouts from overflowing int.
			if (session != null && System.currentTimeMillis() - session.lastAccessTime > sessionTimeout * 1000L) {
				removeSession(session);
				session = null;
			}
			if (session == null && create) {
				// The new session's id is a random UUID, not the key asked for, so the caller must
				// read it back with getId().
				session = getSession(UUID.randomUUID().toString(), true);
				session.byId = true;
			}
		}
		if (session != null) {
			// Refreshed for every kind of request, but the time only matters for the id timeout
			// checks.
			session.lastAccessTime = System.currentTimeMillis();
		}
		return session;
	}

	private EMPSession getSession(String id, boolean create) {
		synchronized (sessions) {
			EMPSession session = (EMPSession) sessions.get(id);
			if (session == null && create) {
				session = new EMPSession(id);
				sessions.put(id, session);
				EMPLog.log(EMPConstance.EMP_SESSION, EMPLog.INFO, 0, "Session [" + id + "] created.");
			}
			return session;
		}
	}

	/**
	 * Scans all sessions under the lock, so its cost grows with the number of sessions on every id
	 * lookup.
	 */
	private void removeExpiredSessions() {
		long now = System.currentTimeMillis();
		synchronized (sessions) {
			for (Iterator it = sessions.values().iterator(); it.hasNext();) {
				Object value = it.next();
				if (value instanceof EMPSession && ((EMPSession) value).byId
						&& now - ((EMPSession) value).lastAccessTime > sessionTimeout * 1000L) {
					it.remove();
					EMPLog.log(EMPConstance.EMP_SESSION, EMPLog.INFO, 0, "Session [" + ((EMPSession) value).getId() + "] removed.");
				}
			}
		}
	}

	public void removeSession(Session session) {
		// The remove is atomic and logs only when an entry was really there, so removing a session
		// twice is silent.
		if (session != null && sessions.remove(session.getId()) != null) {
			EMPLog.log(EMPConstance.EMP_SESSION, EMPLog.INFO, 0, "Session [" + session.getId() + "] removed.");
		}
	}

	public String encodeURL(HttpServletRequest request, HttpServletResponse response, String url, String method) {
		// With no response the url is returned unchanged.
		return response == null ? url : response.encodeURL(url);
	}

	/**
	 * The session id goes with the cookie or the encoded url, so no field is needed.
	 */
	public String getAppendPostField(HttpServletRequest request, String targetClient) {
		return "";
	}

	public Map getSessions() {
		removeExpiredSessions();
		// Returns the live synchronized map itself, so callers that iterate it must lock on it.
		return sessions;
	}

	public void setSessions(Map sessions) {
		// Merges into the existing map: ids already present are replaced, others are kept.
		this.sessions.putAll(sessions);
	}

	public void terminate() {
		// Clears only this map; container sessions still hold their EMPSession attributes.
		sessions.clear();
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * In seconds, for the sessions asked for by id.
	 */
	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	/**
	 * Kept in the container's session as well, so that it is removed when that one ends.
	 */
	class EMPSession implements Session, HttpSessionBindingListener {

		private String id;

		private Map attributes = Collections.synchronizedMap(new HashMap());

		long lastAccessTime = System.currentTimeMillis();

		boolean byId;

		EMPSession(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public Object getAttribute(String name) {
			return attributes.get(name);
		}

		public void setAttribute(String name, Object value) {
			// A null value removes the attribute, as the Session contract requires.
			if (value == null) {
				attributes.remove(name);
			} else {
				attributes.put(name, value);
			}
		}

		public void removeAttribute(String name) {
			attributes.remove(name);
		}

		public void valueBound(HttpSessionBindingEvent event) {
		}

		public void valueUnbound(HttpSessionBindingEvent event) {
			synchronized (sessions) {
				// Removes the entry only if this very object is still registered, so unbinding a
				// session already replaced under its id leaves the replacement. The lock is
				// reentrant, so removeSession can run inside it.
				if (sessions.get(id) == this) {
					removeSession(this);
				}
			}
		}

		public String toString() {
			return "Session [" + id + "] " + attributes.keySet();
		}
	}
}
