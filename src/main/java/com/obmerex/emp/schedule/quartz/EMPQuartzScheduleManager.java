package com.obmerex.emp.schedule.quartz;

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

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Implements the EMP schedule manager on the default Quartz scheduler. Jobs given to
 * addEMPScheduledJob are only listed until initialize() starts the scheduler and wraps each one in
 * a CronTriggerJob or SimpleTriggerJob; addNewEMPScheduledJob does the same for a single job
 * afterwards. The list holds every registered job, and the map holds the jobs that got a wrapper,
 * which decides who receives bulk status changes. Quartz calls use the job id as name and
 * "DEFAULT" as group, matching the wrappers. Suspend, resume and stop map to Quartz pause, resume,
 * delete and shutdown, and copy a status string onto the EMP jobs.
 */
public class EMPQuartzScheduleManager extends EMPService implements
		EMPScheduleManager {
	
	private Scheduler scheduler;
	/**
	 * Registration order; lookups scan it by id and return the first match, and duplicate ids are
	 * not checked.
	 */
	private List jobs = new ArrayList();
	/**
	 * Job id to its trigger wrapper. A later job with the same id replaces the earlier entry.
	 */
	private Map scheduledJobs = new HashMap();

	public EMPQuartzScheduleManager() {
		super();
	}


	/**
	 * Only records the job; nothing is scheduled until initialize() runs.
	 */
	public void addEMPScheduledJob(EMPScheduledJob job) {		
		jobs.add(job);
	}

	/**
	 * The scheduler field is set only in initialize(), so this needs that call first to hand the
	 * wrapper a live scheduler.
	 */
	public void addNewEMPScheduledJob(EMPScheduledJob job) throws EMPException {
		jobs.add(job);
		if( job.isCronShedule()){
			CronTriggerJob cronJob = new CronTriggerJob(job);
			cronJob.setScheduler(scheduler);
			cronJob.start();
			this.scheduledJobs.put(job.getId(),cronJob);
		}
		else {
			SimpleTriggerJob trJob = new SimpleTriggerJob(job);
			trJob.setScheduler(scheduler);
			trJob.start();
			this.scheduledJobs.put(job.getId(),trJob);
		}		
	}
	/* (non-Javadoc)
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#removeEMPScheduledJob(com.obmerex.emp.schedule.EMPScheduledJob)
	 */
	public void removeEMPScheduledJob(EMPScheduledJob job) {
		// The job leaves both collections before the Quartz delete, so it is forgotten even when
		// deleteJob fails and only a log entry remains.
		jobs.remove(job);
		this.scheduledJobs.remove(job.getId());
		try{
			String jobName = job.getId();
			String jobGroup = "DEFAULT";
			scheduler.deleteJob(jobName, jobGroup);
		}
		catch(Exception e){				
			EMPLog
			.log(
					EMPConstance.EMP_SCHEDULE,
					EMPLog.ERROR,
					0,
					"Failed to remove Job " + job.getId(),
					e);				
		}
	}

	public void initialize() throws Exception {
		EMPLog
		.log(
				EMPConstance.EMP_SCHEDULE,
				EMPLog.INFO,
				0,
				"Start up the EMP QuartzSchedule Manager: " + getName());		
		// Started before the loop, so each job's triggers can fire as soon as its wrapper
		// schedules them.
		scheduler = StdSchedulerFactory.getDefaultScheduler();
		scheduler.start();
		for(int i = 0; i < jobs.size(); i++){
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			EMPLog
			.log(
					EMPConstance.EMP_SCHEDULE,
					EMPLog.INFO,
					0,
					"Add a scheduled Job: " + job);	
			// The flag alone picks the wrapper: cron jobs get CronTriggerJob, all others
			// SimpleTriggerJob.
			if( job.isCronShedule()){
				CronTriggerJob cronJob = new CronTriggerJob(job);
				cronJob.setScheduler(scheduler);
				cronJob.start();
				this.scheduledJobs.put(job.getId(),cronJob);
			}
			else {
				SimpleTriggerJob trJob = new SimpleTriggerJob(job);
				trJob.setScheduler(scheduler);
				trJob.start();
				this.scheduledJobs.put(job.getId(),trJob);
			}		
		}

		EMPLog
		.log(
				EMPConstance.EMP_SCHEDULE,
				EMPLog.INFO,
				0,
				"Start up the EMP QuartzSchedule Manager: " + getName() + " OK!");		

	}

	/* (non-Javadoc)
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#terminate()
	 */
	public void terminate() {
		EMPLog
		.log(
				EMPConstance.EMP_SCHEDULE,
				EMPLog.INFO,
				0,
				"Terminate the EMP QuartzSchedule Manager: " + getName());		

		// Each job is deleted on its own, and a failure is logged so the loop goes on. "Stopped"
		// is set only when deleteJob returns.
		for(int i = 0; i < jobs.size(); i++){
			try{
				EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
				String jobGroup = "DEFAULT";
				String jobName = job.getId();
				scheduler.deleteJob(jobName, jobGroup);
				job.setJobStatus("Stopped");
			}
			catch(Exception e){				
				EMPLog
				.log(
						EMPConstance.EMP_SCHEDULE,
						EMPLog.ERROR,
						0,
						"Failed to terminate JOB.",
						e);				
			}			
		}		
		try{
			// Quartz shutdown() without an argument does not wait for running jobs to finish.
			scheduler.shutdown();
		}
		catch(Exception e){				
			EMPLog
			.log(
					EMPConstance.EMP_SCHEDULE,
					EMPLog.ERROR,
					0,
					"Failed to shutdown scheduler.",
					e);				
		}
	}

	/* (non-Javadoc)
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#getJobNames()
	 */
	public String[] getJobNames() {
		// Returns null, not an empty array, when no job is registered.
		if(jobs != null && jobs.size() > 0){
			String[] ss = new String[jobs.size()];
			for(int i = 0; i < jobs.size(); i++){
				EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
				
				ss[i] = job.getId();
			}
			return ss;
		}
		return null;
	}


	/**
	 * Returns the first matching job's toString, or null when the list is empty or no id matches.
	 * jobId must not be null because equals is called on it.
	 */
	public String getJobDetail(String jobId) {
		String s = null;
		EMPScheduledJob scheJob = null;
		
		if ( jobs== null || jobs.size() == 0) return s;
		for(int i = 0; i < jobs.size(); i++) {
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			if(jobId.equals(job.getId())) {
				scheJob = job;
				break;
			}
		}
		
		if(scheJob != null) {
			s = scheJob.toString();
		}		
		return s;
	}


	/**  
	 * @return
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#isStopped()  
	 */
	public boolean isStopped() {
		// A failed status query is logged and reported as false.
		boolean z = false;
		try{
			z = scheduler.isShutdown();
		}
	    catch (SchedulerException e){
			EMPLog
			.log(
					EMPConstance.EMP_SCHEDULE,
					EMPLog.ERROR,
					0,
					"Failed to get Scheduler status by isStopped request",
					e);	
	    }
		return z;
	}


	/**  
	 * @return
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#isStopping()  
	 */
	public boolean isStopping() {
		// Always false; the Quartz calls used here give no intermediate stopping state.
		return false;
	}


	/**  
	 * @return  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#isSuspended()  
	 */
	public boolean isSuspended() {
		// True only when every job that has a wrapper reads "Suspended", and true when there are
		// none. Two wrapped jobs at "Suspended" and "Running" give false, and jobs without a
		// wrapper are ignored.
		for(int i = 0; i < jobs.size(); i++){
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			if(this.scheduledJobs.containsKey(job.getId())){
				if(!job.getJobStatus().equals("Suspended")){
					return false;
				}
			}
		}
		return true;
	}

	/**  
	 * @return  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#isSuspending()  
	 */
	public boolean isSuspending() {
		// Always false, like isStopping.
		return false;
	}

	/**  
	 * @throws EMPException  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#resume()  
	 */
	public void resume() throws EMPException {
		try{
			// Statuses change only after resumeAll succeeds; a failure is logged and rethrown as
			// EMPException.
			scheduler.resumeAll();
			setJobsStatus("Resumed");
			return;
		}
	    catch (SchedulerException e){
			EMPLog
			.log(
					EMPConstance.EMP_SCHEDULE,
					EMPLog.ERROR,
					0,
					"Failed to resumeAll Jobs ",
					e);	
			throw new EMPException(e.getMessage());
	    }
		
	}

	/**  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#stop()  
	 */
	public void stop() {
		// Stopping is the same as terminating: delete every job, then shut the scheduler down.
		this.terminate();
	}

	/**  
	 * @throws EMPException  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#suspend()  
	 */
	public void suspend() throws EMPException {
		try{
			// Pauses every group in the scheduler. Only wrapped jobs are marked "Suspended".
			scheduler.pauseAll();
			setJobsStatus("Suspended");
			return;
		}
	    catch (SchedulerException e){
			EMPLog
			.log(
					EMPConstance.EMP_SCHEDULE,
					EMPLog.ERROR,
					0,
					"Failed to pauseAll Jobs ",
					e);	
			throw new EMPException(e.getMessage());
	    }
	}

	/**  
	 * @param timeout_ms
	 * @throws EMPException  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#waitForStop(long)  
	 */
	public void waitForStop(long timeout_ms) throws EMPException {
	   // Always throws; there is no blocking wait in this manager.
	   throw new EMPException("The Quartz Schduler not supported for waitForStop request.");
		
	}

	/**  
	 * @param timeout_ms
	 * @throws EMPException  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#waitForSuspend(long)  
	 */
	public void waitForSuspend(long timeout_ms) throws EMPException {
		   // Always throws, like waitForStop.
		   throw new EMPException("The Quartz Schduler not supported for waitForSuspend request.");
	}


	/**  
	 * @param jobName  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#resumeJob(java.lang.String)  
	 */
	public void resumeJob(String jobName) throws EMPException {
		try{
			// The job name is the EMP job id, the same name the wrappers registered.
			scheduler.resumeJob(jobName, "DEFAULT");
			setJobStatus(jobName,"Resumed");
			return;
		}
	    catch (SchedulerException e){
			EMPLog
			.log(
					EMPConstance.EMP_SCHEDULE,
					EMPLog.ERROR,
					0,
					"Failed to resumeJob " + jobName,
					e);	
			throw new EMPException(e.getMessage());
	    }		
	}


	/**  
	 * @param jobName
	 * @throws EMPException  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#suspendJob(java.lang.String)  
	 */
	public void suspendJob(String jobName) throws EMPException {
		try{
			// A pause failure is rethrown before any status changes.
			scheduler.pauseJob(jobName, "DEFAULT");
			setJobStatus(jobName,"Suspended");
			return;
		}
	    catch (SchedulerException e){
			EMPLog
			.log(
					EMPConstance.EMP_SCHEDULE,
					EMPLog.ERROR,
					0,
					"Failed to pauseJob " + jobName,
					e);	
			throw new EMPException(e.getMessage());
	    }		
	}
	
	/**
	 * Updates only the first job whose id matches; an unknown id is ignored.
	 */
	public void setJobStatus(String jobName,String status){
		for(int i = 0; i < this.jobs.size(); i++){
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			if(job.getId().equals(jobName)){
				job.setJobStatus(status);
				break;
			}
		}
	}
	/**
	 * Jobs without a wrapper in scheduledJobs keep their status.
	 */
	public void setJobsStatus(String status){
		for(int i = 0; i < this.jobs.size(); i++){
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			if(this.scheduledJobs.containsKey(job.getId())){
				job.setJobStatus(status);
			}			
		}
	}


	/**  
	 * @param jobName
	 * @return  
	 * @see com.obmerex.emp.schedule.EMPScheduleManager#getEMPScheduledJob(java.lang.String)  
	 */
	public EMPScheduledJob getEMPScheduledJob(String jobName) {
		// First job whose id equals jobName, or null.
		if(jobs != null && jobs.size() > 0){
			for(int i = 0; i < jobs.size(); i++){
				if(((EMPScheduledJob)jobs.get(i)).getId().equals(jobName)){
					return (EMPScheduledJob)jobs.get(i);
				}
			}
		}
		return null;
	}
	
	
	
}
