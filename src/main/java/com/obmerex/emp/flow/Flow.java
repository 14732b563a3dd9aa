package com.obmerex.emp.flow;

/**
 * 流程: what the actions of a flow see of it, its name for the messages.
 */
public interface Flow {

	String getName();
}
