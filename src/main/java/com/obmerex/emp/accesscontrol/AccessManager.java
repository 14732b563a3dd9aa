package com.obmerex.emp.accesscontrol;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its AccessControllers in the order they were added. checkAccess returns their answers as
 * one Object[], which beginAccess and endAccess hand back, each answer to its own controller;
 * a controller that answered null is not called again for that access.
 */
public class AccessManager implements AccessController {

	private List accessControllers = new ArrayList();

	public void addAccessController(AccessController controller) {
		accessControllers.add(controller);
	}

	public Object checkAccess(Context context, Object requestObj, String actionId) throws EMPException {
		Object[] accessObjs = new Object[accessControllers.size()];
		for (int i = 0; i < accessObjs.length; i++) {
			accessObjs[i] = ((AccessController) accessControllers.get(i)).checkAccess(context, requestObj, actionId);
		}
		return accessObjs;
	}

	public void beginAccess(Object accessInfo) {
		Object[] accessObjs = (Object[]) accessInfo;
		for (int i = 0; accessObjs != null && i < accessObjs.length; i++) {
			if (accessObjs[i] != null) {
				((AccessController) accessControllers.get(i)).beginAccess(accessObjs[i]);
			}
		}
	}

	public void endAccess(Object accessInfo, long beginTimeStamp) {
		Object[] accessObjs = (Object[]) accessInfo;
		for (int i = 0; accessObjs != null && i < accessObjs.length; i++) {
			if (accessObjs[i] != null) {
				((AccessController) accessControllers.get(i)).endAccess(accessObjs[i], beginTimeStamp);
			}
		}
	}
}
