/*
 * Runs a job once on a WorkManager thread, recording its status, start time and duration around
 * the call to the job's EMPWork.
 */
package com.obmerex.emp.schedule.commonj;

import com.obmerex.emp.schedule.EMPScheduledJob;
import com.obmerex.emp.schedule.EMPWork;

import commonj.work.Work;

public class EMPCommonjWork implements Work {

	private EMPScheduledJob theJob;

	public EMPCommonjWork(EMPScheduledJob theJob) {
		this.theJob = theJob;
	}

	public void release() {
	}

	public boolean isDaemon() {
		return false;
	}

	public void run() {
		theJob.setJobStatus("Running");
		theJob.setLastStartTime(System.currentTimeMillis());
		EMPWork empWork = theJob.getEMPWork();
		// If execute throws, the status stays Running and no cost time is recorded.
		empWork.execute();
		theJob.setJobStatus("WaitingNextExecuting");
		theJob.setLastCostTime(System.currentTimeMillis() - theJob.getLastStartTime());
	}
}
