package com.obmerex.emp.session;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 会话管理: finds the session of a request (an HTTP or portlet request, or a session id) and keeps
 * the live sessions by id.
 */
public interface SessionManager {

	/**
	 * The session of the request, or of the session id given as request; with create, a new one
	 * when there is none. null when there is none and create is false.
	 */
	public Session getSession(Object request, Object response, boolean create);

	public void removeSession(Session session);

	/**
	 * The url carrying the session id, for a client that keeps no cookie.
	 */
	public String encodeURL(HttpServletRequest request, HttpServletResponse response, String url, String method);

	/**
	 * The hidden form field that carries the session id, "" when none is needed.
	 */
	public String getAppendPostField(HttpServletRequest request, String targetClient);

	/**
	 * The live sessions by id.
	 */
	public Map getSessions();

	public void setSessions(Map sessions);

	public void terminate();
}
