/*
 * Contract for a scheduler that registers EMPScheduledJob instances, lists them by name and
 * controls them all together or one job at a time. Suspend and stop each have a wait method with a
 * timeout in milliseconds, and the state queries tell an ongoing suspend or stop from a finished
 * one.
 */
package com.obmerex.emp.schedule;

import com.obmerex.emp.core.EMPException;

public interface EMPScheduleManager {
	public String[] getJobNames();
	public EMPScheduledJob getEMPScheduledJob(String name);
	public void addNewEMPScheduledJob(EMPScheduledJob empJob)throws EMPException ;
	public void removeEMPScheduledJob(EMPScheduledJob empScheduledJob);
	public void suspend() throws EMPException ;
	public void waitForSuspend(long timeoutMillis) throws EMPException ;
	public void resume() throws EMPException ;
	public void suspendJob(String name) throws EMPException ;
	public void resumeJob(String name) throws EMPException ;
	public void stop();
	public void waitForStop(long timeoutMillis) throws EMPException ;
	public boolean isSuspending();
	public boolean isSuspended();
	public boolean isStopping();
	public boolean isStopped();
}
