/*
 * Unit of scheduled work, run through its no-argument execute method.
 */
package com.obmerex.emp.schedule;

public interface EMPWork {
	public void execute();
}
