/*
 * Keeps the configured scheduled jobs and runs each through its own CommonjScheduledWork, stored
 * by job id in scheduledJobs once started. initialize starts every job listed so far, and
 * addNewEMPScheduledJob starts one at once; both need the timer and work manager resources set
 * first. Manager-wide state queries and controls go to the single shared TimerManager, then update
 * the status of jobs that still have an entry in scheduledJobs. Suspending or resuming a single
 * job is refused with an exception.
 */
package com.obmerex.emp.schedule.commonj;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.schedule.EMPScheduleManager;
import com.obmerex.emp.schedule.EMPScheduledJob;
import com.obmerex.emp.service.EMPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMPCommonJScheduleManager extends EMPService implements	EMPScheduleManager {

	/**
	 * Every job known to the manager, started or not. Name and id lookups read this list.
	 */
	private List jobs = new ArrayList(); // configed jobs
	/**
	 * Maps a job id to its started CommonjScheduledWork. setJobsStatus updates only jobs with an
	 * entry here.
	 */
	private Map scheduledJobs = new HashMap(); // scheduledJob with
												// timers&Work,
	TimerManagerResource timerManagerResource;
	WorkManagerResource workManagerResource;

	/**
	 * Only records the job; it is started when initialize runs.
	 */
	public void addEMPScheduledJob(EMPScheduledJob job) {
		jobs.add(job);
	}

	@Override
	public void addNewEMPScheduledJob(EMPScheduledJob job) throws EMPException {
		// The job is listed before startup, so if startup throws, it stays in jobs without an
		// entry in scheduledJobs.
		jobs.add(job);
		CommonjScheduledWork scWork = new CommonjScheduledWork(job);
		scWork.setTimerManager(timerManagerResource.getTimerManager());
		scWork.setWorkManager(workManagerResource.getWorkManager());
		scWork.startup();
		scheduledJobs.put(job.getId(), scWork);
		job.setJobStatus("Started");
	}

	@Override
	public void removeEMPScheduledJob(EMPScheduledJob job) {
		jobs.remove(job);
		// Looked up by id. If the job was never started or its entry was already cleared, nothing
		// is stopped.
		CommonjScheduledWork scWork = (CommonjScheduledWork) scheduledJobs.remove(job.getId());
		if (scWork != null)
			scWork.stop();
	}

	public TimerManagerResource getTimerManagerResource() {
		return timerManagerResource;
	}

	public void setTimerManagerResource(TimerManagerResource timerManagerResource) {
		this.timerManagerResource = timerManagerResource;
	}

	public WorkManagerResource getWorkManagerResource() {
		return workManagerResource;
	}

	public void setWorkManagerResource(WorkManagerResource workManagerResource) {
		this.workManagerResource = workManagerResource;
	}

	/**
	 * Initialize the commonJmanager.
	 */
	public void initialize() throws Exception {
		EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0, "Startup the EMP CommonjSchedule Manager: " + this.getName());
		// Each job gets its own wrapper, but all share the same TimerManager and WorkManager. A
		// startup failure throws out of the loop and leaves the later jobs unstarted.
		for (int i = 0; i < jobs.size(); i++) {
			EMPScheduledJob job = (EMPScheduledJob) jobs.get(i);
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0, "add job: " + job);
			CommonjScheduledWork scWork = new CommonjScheduledWork(job);
			scWork.setTimerManager(timerManagerResource.getTimerManager());
			scWork.setWorkManager(workManagerResource.getWorkManager());
			scWork.startup();
			scheduledJobs.put(job.getId(), scWork);
			job.setJobStatus("Started");
		}
	}

	@Override
	public void terminate() {
		EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0, "Terminate the EMP QuartzSchedule Manager: " + this.getName());
		for (int i = 0; i < jobs.size(); i++) {
			try {
				EMPScheduledJob job = (EMPScheduledJob) jobs.get(i);
				// A job with no entry gives a null scWork. The resulting exception is caught
				// below, so the remaining jobs are still stopped.
				CommonjScheduledWork scWork = (CommonjScheduledWork) scheduledJobs.remove(job.getId());
				scWork.stop();
				job.setJobStatus("Stopped");
			} catch (Exception e) {
				EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0, "Failed to terminate JOB.", e);
			}
		}
	}

	/**
	 * if the TimerManager in stopped status.
	 */
	@Override
	public boolean isStopped() {
		// These four queries read the shared TimerManager, so they describe all jobs at once.
		return getTimerManagerResource().getTimerManager().isStopped();
	}

	/**
	 * if the TimerManager is in stopping.
	 */
	@Override
	public boolean isStopping() {
		return getTimerManagerResource().getTimerManager().isStopping();
	}

	/**
	 * if the TimerManager is suspended.
	 */
	@Override
	public boolean isSuspended() {
		return getTimerManagerResource().getTimerManager().isSuspended();
	}

	/**
	 * 
	 * if the TimerManager is starting for suspend.
	 */
	@Override
	public boolean isSuspending() {
		return getTimerManagerResource().getTimerManager().isSuspending();
	}

	/**
	 * 
	 * resume the TimerManager.
	 */
	@Override
	public void resume() throws EMPException {
		timerManagerResource.getTimerManager().resume();
		setJobsStatus("Resumed");
	}

	/**
	 * 
	 * stop the TimerManager.
	 */
	@Override
	public void stop() {
		// Stopping the TimerManager affects all its timers. Statuses are set before the map is
		// cleared because setJobsStatus touches only jobs present in scheduledJobs. After the
		// clear, later calls such as resume change no job status.
		getTimerManagerResource().getTimerManager().stop();
		setJobsStatus("Stopped");
		scheduledJobs.clear(); // clear the jobs;
	}

	/**
	 * 
	 * suspend the TimerManager.
	 */
	@Override
	public void suspend() throws EMPException {
		timerManagerResource.getTimerManager().suspend();
		setJobsStatus("Suspended");
	}

	/**
	 * waitForStop the TimerManager in timeout.
	 */
	@Override
	public void waitForStop(long timeout_ms) throws EMPException {
		try {
			timerManagerResource.getTimerManager().waitForStop(timeout_ms);
			setJobsStatus("Stopped");
			// Same order as stop: statuses first, then the map.
			scheduledJobs.clear(); // clear the jobs;
		} catch (InterruptedException e) {
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0,
					"Failed to waitForStop Jobs innner timeout " + timeout_ms, e);
			// Only the message is kept. Statuses and the map are left unchanged when the wait is
			// interrupted.
			throw new EMPException(e.getMessage());
		}
	}

	/**
	 * 
	 * waitForSuspend the TimerManager.
	 */
	@Override
	public void waitForSuspend(long timeout_ms) throws EMPException {
		try {
			timerManagerResource.getTimerManager().waitForSuspend(timeout_ms);
			setJobsStatus("Suspended");
		} catch (InterruptedException e) {
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0,
					"Failed to waitForSuspend Jobs innner timeout " + timeout_ms, e);
			throw new EMPException(e.getMessage());
		}
	}

	@Override
	public void resumeJob(String jobName) throws EMPException {
		throw new EMPException("The CommonJ Timer not supported for resumeJob request.");
	}

	@Override
	public void suspendJob(String jobName) throws EMPException {
		throw new EMPException("The CommonJ Timer not supported for suspendJob request.");
	}

	/**
	 * Jobs that were never started, or whose entry was removed or cleared, keep their current
	 * status.
	 */
	public void setJobsStatus(String status) {
		for (int i = 0; i < jobs.size(); i++) {
			EMPScheduledJob job = (EMPScheduledJob) jobs.get(i);
			if (scheduledJobs.containsKey(job.getId()))
				job.setJobStatus(status);
		}
	}

	@Override
	public String[] getJobNames() {
		// An empty list gives null, not an empty array.
		if (jobs != null && jobs.size() > 0) {
			String[] jobNames = new String[jobs.size()];
			for (int i = 0; i < jobs.size(); i++) {
				EMPScheduledJob job = (EMPScheduledJob) jobs.get(i);
				jobNames[i] = job.getId();
			}
			return jobNames;
		} else
			return null;
	}

	@Override
	public EMPScheduledJob getEMPScheduledJob(String jobName) {
		// Returns the first job whose id equals the name, or null.
		if (jobs != null && jobs.size() > 0) {
			for (int i = 0; i < jobs.size(); i++) {
				if (((EMPScheduledJob) jobs.get(i)).getId().equals(jobName))
					return (EMPScheduledJob) jobs.get(i);
			}
		}
		return null;
	}

}
