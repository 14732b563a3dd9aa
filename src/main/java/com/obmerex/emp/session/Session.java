package com.obmerex.emp.session;

/**
 * 会话: the server-side values of one client (its session Context under
 * EMPConstance.ATTR_CONTEXT, and what the controllers keep between requests).
 */
public interface Session {

	public String getId();

	public Object getAttribute(String name);

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(String name, Object value);

	public void removeAttribute(String name);
}
