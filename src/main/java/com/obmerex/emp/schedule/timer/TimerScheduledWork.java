package com.obmerex.emp.schedule.timer;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.schedule.EMPCronTimerSchedule;
import com.obmerex.emp.schedule.EMPScheduledJob;
import com.obmerex.emp.schedule.EMPSimpleTimerSchedule;
import com.obmerex.emp.schedule.EMPWork;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TimerTask 类继承类. 它的run方法是一个任务单位。
 */
public class TimerScheduledWork extends TimerTask{

    private Timer timer; //当前的任务的定时器对象	

    /**
     * -1 means repeat without limit.
     */
    private long repeatCount = -1; //需要循环的次数
    
    private long count = 0; //已经执行的次数

    private EMPScheduledJob theJob; //当前的任务
    
    private EMPWork empWork; //真实执行的任务，是EMPScheduledJob的一部分
    
    private EMPCronTimerSchedule cronTimer ;
    /**
     * 类初始化方法
     * @param job 当前的任务
     */
    public TimerScheduledWork(EMPScheduledJob job){
    	theJob = job;
    	empWork = theJob.getEMPWork();
    	// cronTimer is set only for cron jobs. Simple jobs read their schedule in startup.
    	if ( theJob.isCronShedule() ){
    		cronTimer = theJob.getEMPCronTimerSchedule();
    	}
    }//end 构造函数
    
    /**
     * 从初始化的参数中获得任务调度的信息，并简单的启动它；不支持其中的定时器启动、停止等
     * @throws EMPException
     */
    public void startup() throws EMPException{
    	if ( theJob.isCronShedule() ){
    		Date startDate = cronTimer.getNextStartTime();
    		// With no next start time, the cron job is not scheduled and timer stays null, though
    		// the status is still set to "Started".
    		if(startDate!=null ){
    			timer = new Timer();
    			timer.schedule(this, startDate);
    		}
    		theJob.setJobStatus("Started"); //设置任务日志状态为已启动
    	}else{
    		timer = new Timer();
    		EMPSimpleTimerSchedule timeSc = theJob.getEMPSimpleTimerSchedule();
    		long delay = timeSc.getDelay();  //延迟时间
    		long period = timeSc.getPeriod();  //循环周期
    		repeatCount = timeSc.getRepeatCount();  //课定义的循环次数

    		//启动定时器
    		if ( period == 0 ) {
    			timer.schedule(this, delay); //实现一次性定时任务
    			repeatCount = 1;
    		} else { //实现循环性定时任务
    			timer.schedule(this, delay, period);
    		}      
    		theJob.setJobStatus("Started"); //设置任务日志状态为已启动
    	}//end if...
    }//end startup

    public void stop(){
    	if ( timer != null )
    		timer.cancel();
    	theJob.setJobStatus("Stopped");
    }//end stop

	public void run(){
		try{
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0,
					"Begin to execute timer scheduled work: "+theJob.toString() + "...");	
			theJob.setJobStatus("Running"); //设置任务日志状态为正在运行中
			theJob.setLastStartTime(System.currentTimeMillis());
			empWork.execute(); //执行真正意义的任务
			theJob.setLastCostTime(System.currentTimeMillis() - theJob.getLastStartTime());
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0,
					"Begin to execute timer scheduled work: "+theJob.toString() + "OK.");	
		}catch(Exception e){
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0,
					"Failed to execute scheduled work: "+ empWork.toString(), e);
		}
		// count grows even when execute throws, so failed runs use up the repeat count.
		++count;
		if ( repeatCount == -1 ) { //一直执行的状态
			// A TimerTask can be scheduled only once, so each cron run schedules a fresh clone on
			// the job's one Timer, which stop cancels.
			if ( theJob.isCronShedule() ){ //如果是CronSceduled Job则要每次重新设定下一次执行的时间
				Date startDate = cronTimer.getNextStartTime();
				//重新利用调度定时器进行调度
				if ( startDate != null )
					timer.schedule((TimerTask)this.clone(),startDate);
			}
			theJob.setJobStatus("WaitingNextExecuting"); //设置任务日志状态为等等下次执行
		}else{
			// For example, with repeatCount 3 the third run cancels the timer and marks the job
			// "Stopped".
			if ( count >= repeatCount) {
				timer.cancel();
				theJob.setJobStatus("Stopped"); //设置任务日志状态为已停止
			}else{
				if ( theJob.isCronShedule() ){ //如果是CronSceduled Job则要每次重新设定下一次执行的时间
					Date startDate = cronTimer.getNextStartTime();
					//重新利用调度定时器进行调度
					timer.schedule((TimerTask)this.clone(),startDate);
				}
				theJob.setJobStatus("WaitingNextExecuting"); //设置任务日志状态为等等下次执行
			}//end if...
		}//end if...
		
	}//end run
	
	/**
	 * The copy keeps the job and its Timer but starts with count 0 and repeatCount -1, as startup
	 * is not called on it.
	 */
	public Object clone(){
		TimerScheduledWork work = new TimerScheduledWork(theJob);
		work.timer = timer;
		return work;
	}//end clone()    

}//end TimerScheduledWORK
