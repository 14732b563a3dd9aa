/*
 * Keeps a list of scheduled jobs and, for each started one, a TimerScheduledWork keyed by job id
 * that runs it on its own JDK Timer. Jobs registered with addEMPScheduledJob before initialize are
 * started there, and addNewEMPScheduledJob registers and starts a job at once. stop, terminate and
 * removeEMPScheduledJob cancel the work, drop it from the map and mark the job "Stopped". Suspend,
 * resume and wait requests throw EMPException, and the stopping and suspended checks always report
 * false.
 */
package com.obmerex.emp.schedule.timer;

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

public class EMPTimerScheduleManager extends EMPService implements EMPScheduleManager{
	
	/**
	 * Every registered job in insertion order, whether started or not; the lookups and the stop
	 * loops walk this list.
	 */
	private List jobs = new ArrayList(); //所有定义的任务实例
	
	/**
	 * An entry exists only from a job's startup until it is stopped; a second job with the same id
	 * replaces the earlier entry.
	 */
	private Map scheduledJobs = new HashMap(); //所有正在运行的任务实例
	
    /**
     * Only registers the job; initialize starts every job registered up to that point.
     */
    public void addEMPScheduledJob(EMPScheduledJob job){
    	jobs.add(job);
    }
    
    public void addNewEMPScheduledJob(EMPScheduledJob job) throws EMPException{
    	jobs.add(job);
    	// Startup runs before the map put, so if it throws EMPException the job stays in the list
    	// with no map entry.
    	TimerScheduledWork scWork = new TimerScheduledWork(job);
    	scWork.startup();
    	scheduledJobs.put(job.getId(), scWork);
    	job.setJobStatus("Started");
    }
    
    public void removeEMPScheduledJob(EMPScheduledJob job){
    	jobs.remove(job);
    	// The job must have been started, so that its id has a map entry whose work can be
    	// stopped.
    	TimerScheduledWork scWork = (TimerScheduledWork) scheduledJobs.remove(job.getId());
    	scWork.stop();
    	job.setJobStatus("Stopped");    	
    }
	
	//启动调度管理器，加载作业任务并启动
	public void initialize() throws Exception {
		EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0,
				"Startup the EMP Timmer Schedule Manager: " + this.getName());
		
		// A startup failure throws out of this loop, and later jobs in the list are left
		// unstarted.
		for(int i =0 ;i< jobs.size(); i++ ){
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0,
					"add job: " + job);
			
			TimerScheduledWork scWork = new TimerScheduledWork(job);
			scWork.startup();
			scheduledJobs.put(job.getId(), scWork);
			job.setJobStatus("Started"); //设置任务状日志状态为已启动
		}//end for i
	}//end initialize 
	public void terminate() {
        EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0,
				"Terminate the EMP Timmer Schedule Manager: " + this.getName());
        // An exception for one job is logged at ERROR and the loop goes on, so one failure does
        // not keep later jobs running.
        for(int i=0; i< jobs.size(); i++ ){
        	try{
        		EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
        		TimerScheduledWork scWork = (TimerScheduledWork) scheduledJobs.remove(job.getId());
        		scWork.stop();
        		job.setJobStatus("Stopped");
        	}catch(Exception e){
        		EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0,
        		"Failed to terminate JOB.", e);
        	}
        }
	}//end terminate

	public String[] getJobNames() {
		// Gives null rather than an empty array when no job is registered; otherwise ids come in
		// registration order.
		if (jobs != null && jobs.size() > 0 ){
			String[] ss = new String[jobs.size()];
			for(int i=0;i< jobs.size(); i++ ){
				EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
				ss[i] = job.getId();
			}
			return ss;
		}
		return null;
	}//end getJobNames

	/**
	 * Finds the first job whose id equals jobId and returns its toString, or null when none
	 * matches; jobId must not be null.
	 */
	public String getJobDetail(String jobId) {
		String s = null;
		EMPScheduledJob scheJob = null;
		if (jobs == null || jobs.size() == 0)
			return s;
		for(int i=0;i< jobs.size(); i++ ){
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			if (jobId.equals(job.getId())){
				scheJob = job;
				break;
			}			
		}
		if (scheJob != null){
			s = scheJob.toString();
		}
		return s;
	}//end getJobDetail
	
	public EMPScheduledJob getEMPScheduledJob(String jobName){
		if ( jobs != null && jobs.size()>0 ) {
			for(int i=0;i< jobs.size(); i++ ){
				if ( ((EMPScheduledJob)jobs.get(i)).getId().equals(jobName) )
					return (EMPScheduledJob)jobs.get(i);
			}//end for i
		}
		return null;
	}//end getEMPScheduledJob

	/**
	 * True when the map is empty, which is the case after stop; otherwise false as soon as one job
	 * with a map entry has a status other than "Stopped".
	 */
	public boolean isStopped() {
		boolean b = true;
		if ( scheduledJobs.isEmpty() ) return b;
		for ( int i=0;i< jobs.size(); i++ ){
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			String id = job.getId();
			if ( scheduledJobs.containsKey(id) ){
				if ( !job.getJobStatus().equals("Stopped") ){
					b = false;
					break;
				}
			}
		}//end for i
		return b;
	}//end isStopped()

	public boolean isStopping() {
		return false;
	}//end isStopping()

	public boolean isSuspended() {
		return false;
	}//end isSuspended()

	public boolean isSuspending() {
		return false;
	}//end isSuspending
	
	public void resume() throws EMPException {
     	throw new EMPException("The JDK Timer not supported for resume request.");
	}//end resume()

	/**
	 * Stopped entries are removed, so a second call finds nothing left to stop.
	 */
	public void stop() {
		for(int i=0; i< jobs.size(); i++ ){
			EMPScheduledJob job = (EMPScheduledJob)jobs.get(i);
			TimerScheduledWork scWork = (TimerScheduledWork) scheduledJobs.get(job.getId());
			if ( scWork != null ){ //It is not null only when it has been started.
				EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0,
						"stopping job: " + job);
	        	scWork.stop();
	        	job.setJobStatus("Stopped");
	        	scheduledJobs.remove(job.getId());
				EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0,
						"job: " + job + " stopped");
			}	
		}//end for i
	}//end stop()

	public void suspend() throws EMPException {
		throw new EMPException("The JDK Timer not supported for suspend request.");
	}//end suspend()

	public void waitForStop(long timeout_ms) throws EMPException {
		throw new EMPException("The JDK Timer not supported for waitForStop request.");
	}//end waitForStop()

	public void waitForSuspend(long timeout_ms) throws EMPException {
		throw new EMPException("The JDK Timer not supported for waitForSuspend request.");
	}//end waitForSuspend()
	
	public void resumeJob(String jobName) throws EMPException {
		throw new EMPException("The JDK Timer not supported for resumeJob request.");
	}//end resumeJob

	public void suspendJob(String jobName) throws EMPException {
		throw new EMPException("The JDK Timer not supported for suspendJob request.");
	}//end suspendJob

}//end EMPTimerScheduleManager
