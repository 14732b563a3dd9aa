package com.obmerex.emp.schedule.quartz;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.schedule.EMPScheduledJob;
import com.obmerex.emp.schedule.EMPWork;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz creates this class for each firing, so run state is kept on the EMPScheduledJob from the
 * data map.
 */
public class QuartzJob implements Job {

	public QuartzJob() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext execCtx)
			throws JobExecutionException {
		EMPScheduledJob theJob = (EMPScheduledJob)execCtx.getMergedJobDataMap().get(EMPConstance.ATTR_JOB_OBJ);
		theJob.setJobStatus("Running");
		theJob.setLastStartTime(System.currentTimeMillis());
		EMPWork work = theJob.getEMPWork();
		EMPLog
		.log(
				EMPConstance.EMP_SCHEDULE,
				EMPLog.INFO,
				0,
				"Start Scheduled job：" + work);
		// If the work throws, the status stays Running and no cost time is recorded.
		work.execute();
		EMPLog
		.log(
				EMPConstance.EMP_SCHEDULE,
				EMPLog.INFO,
				0,
				"Scheduled job：" + work + " execute finished!"
				);		
		theJob.setJobStatus("WaitingNextExecuting");
		// Example: a start at 1000 and an end at 1350 record 350 ms.
		theJob.setLastCostTime(System.currentTimeMillis() - theJob.getLastStartTime() );
		
	}

}
