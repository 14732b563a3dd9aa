/*
 * Runs an EMP job each time a Quartz trigger fires. It takes the EMPScheduledJob from the merged
 * data map, marks it running with its start time, executes its work, and then records the final
 * status and elapsed time.
 */
package com.obmerex.emp.schedule.quartz;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.schedule.EMPScheduledJob;
import com.obmerex.emp.schedule.EMPWork;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzJob implements Job {

	public QuartzJob() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext execCtx)
			throws JobExecutionException {
		// The merged map joins the job's and the trigger's data; both wrappers put the object on
		// the JobDetail.
		EMPScheduledJob theJob = (EMPScheduledJob)execCtx.getMergedJobDataMap().get(EMPConstance.ATTR_JOB_OBJ);
		long startTime = System.currentTimeMillis();
		theJob.setJobStatus("Running");
		theJob.setLastStartTime(startTime);
		EMPWork work = theJob.getEMPWork();
		EMPLog
		.log(
				EMPConstance.EMP_SCHEDULE,
				EMPLog.INFO,
				0,
				"Start Scheduled job：" + work);
		// If execute throws, the status and cost updates below are skipped.
		work.execute();
		EMPLog
		.log(
				EMPConstance.EMP_SCHEDULE,
				EMPLog.INFO,
				0,
				"Scheduled job：" + work + " execute finished!"
				);		
		// A run that started later on the same job is still active and keeps its status.
		if (theJob.getLastStartTime() == startTime) {
			theJob.setJobStatus("WaitingNextExecuting");
		}
		// Elapsed wall time: a start at 1000 ms and an end at 2500 ms records 1500.
		theJob.setLastCostTime(System.currentTimeMillis() - startTime);
		
	}

}
