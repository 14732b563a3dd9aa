package com.obmerex.emp.accesscontrol;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;

/**
 * 访问控制: checks a request before it runs and follows it to its end.
 */
public interface AccessController {

	/**
	 * Returns what the controller keeps of this access, or null when it does not follow it;
	 * throws to refuse the access.
	 */
	public Object checkAccess(Context context, Object requestObj, String actionId) throws EMPException;

	public void beginAccess(Object accessInfo);

	public void endAccess(Object accessInfo, long beginTimeStamp);
}
