/*
 * Works out when a cron-style job next runs from a comma-separated list of times of day, a
 * schedule type and an optional day list. setStartTime parses the times into startTimes and must
 * be called before getNextStartTime or tryToGetNextStartTime, which read that list.
 * tryToGetNextStartTime finds the next slot after a given moment, matching cronDays by day of week
 * for type 1 and by day of month for type 2, and getNextStartTime adds optional working-day checks
 * through a WorkingDaysDefine. getCronExpression(String) separately renders the settings as a
 * seconds-first cron string.
 */
package com.obmerex.emp.schedule;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class EMPCronTimerSchedule {
	/**
	 * 0 runs on any day, 1 matches cronDays against the day of week, 2 against the day of month;
	 * toString prints only these three values.
	 */
	int cronType;
	/**
	 * Comma list of day numbers, a-b ranges and L for the last day, read by parseCrondays; null
	 * means every day.
	 */
	String cronDays;
	private String cronYears;
	private String cronExpression;
	String startTime;
	/**
	 * With onlyWorkingDay, a run that falls on a non-working day moves to the next working
	 * calendar day instead of the next scheduled slot.
	 */
	boolean autoDelay;
	boolean onlyWorkingDay;
	/**
	 * Time-of-day Dates from setStartTime, in the order written; null until setStartTime runs.
	 */
	private List startTimes;
	private WorkingDaysDefine wDefine;
	int hour = 0;
	int min = 0;
	int sec = 0;

	public String toString(){
		StringBuffer buf = new StringBuffer("<CronTimeSchedule ");
		if(cronType == 0 
				|| cronType == 1 
				|| cronType == 2){
			buf.append(" cronType=\""+String.valueOf(cronType)+"\"");
		}
		if(cronDays != null)
			buf.append(" crondays=\""+getCronDays()+"\"");
		if(cronYears != null){
			buf.append(" cronYears=\""+cronYears+"\"");
		}
		if(startTime != null)
			buf.append(" startTime=\""+startTime+"\"");
		buf.append(" autoDelay=\""+autoDelay+"\"");
		buf.append(" onlyWorkingDay=\""+onlyWorkingDay+"\"");
		if(cronExpression != null)
			buf.append(" cronExpression=\""+cronExpression+"\"");
		buf.append("/>");
		return buf.toString();
	}

	public String getCronExpression(){
		return this.cronExpression;
	}

	/**
	 * Gives seconds, minutes and hours, then the day-of-month, month and day-of-week fields, plus
	 * the year when set; type 1 with time 8:30 and cronDays 2-6 gives 0 30 8 ? * 2-6. The result
	 * is built on each call and not stored in cronExpression.
	 */
	public String getCronExpression(String startTime) {
		StringBuffer express = new StringBuffer();

		express.append(getTimeString(startTime));
		express.append(" ");

		if(cronType == 0){
			express.append("? * *");
		}else if(cronType == 2){
			if(getCronDays() != null){
				express.append(getCronDays());
			} else {
				express.append("*");
			}
			express.append(" * ?");
		} else if(cronType == 1){
			express.append("? * ");
			if(getCronDays() != null){
				express.append(getCronDays());
			} else {
				express.append("*");
			}
		}
		if(getCronYears() != null){
			express.append(" "+getCronYears());
		}

		return express.toString();
	}

	/**
	 * Reorders H:M:S or H:M into seconds-first order, so 9:05 gives 0 05 9; tokens stay as written
	 * and missing parts become 0.
	 */
	private String getTimeString(String src){
		StringTokenizer token = new StringTokenizer(src, ":");
		String hStr = "0";
		String mStr = "0";
		String sStr = "0";
		int idx=0;
		while(token.hasMoreElements()){
			if(idx == 0)
				hStr = token.nextToken();
			else if(idx == 1)
				mStr = token.nextToken();
			else if( idx == 2)
				sStr = token.nextToken();
			idx ++;
		}
		return sStr+" "+mStr+" "+hStr;
	}

	public boolean isAutoDelay() {
		return autoDelay;
	}

	public void setAutoDelay(boolean autoDelay) {
		this.autoDelay = autoDelay;
	}

	public int getCronType() {
		return cronType;
	}

	public void setCronType(int cronType) {
		this.cronType = cronType;
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * Rebuilds startTimes on each call: every comma-separated token is parsed as HH:mm:ss and then
	 * as HH:mm, so 08:00,17:30:15 yields two entries; a token neither pattern accepts is logged
	 * and skipped.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
		SimpleDateFormat fmt0 = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
		this.startTimes = new ArrayList();
		StringTokenizer token = new StringTokenizer(startTime, ",");
		while(token.hasMoreElements()){
			try{
				String timeStr = token.nextToken();
				Date aStartTime;
				try{
					aStartTime = fmt0.parse(timeStr);
				}catch(Exception e){
					aStartTime = fmt1.parse(timeStr);
				}
				this.startTimes.add(aStartTime);
			}catch(Exception e){
				EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0, "Time format error for CronTimerSchedule: "+startTime, e);
			}
		}
	}

	public boolean isOnlyWorkingDay() {
		return onlyWorkingDay;
	}

	public void setOnlyWorkingDay(boolean onlyWorkingDay) {
		this.onlyWorkingDay = onlyWorkingDay;
	}

	public void setWorkingDaysDefine(WorkingDaysDefine define){
		this.wDefine = define;
	}

	public WorkingDaysDefine getWorkingDaysDefine(){
		return this.wDefine;
	}

	/**
	 * Starts from the first slot after the current time; without onlyWorkingDay that slot is
	 * returned as is, and null means none was found.
	 */
	public Date getNextStartTime(){
		Date date = null;
		Calendar now = Calendar.getInstance();
		Calendar nextStartTime = tryToGetNextStartTime(now);
		if(nextStartTime != null){
			if(onlyWorkingDay){
				WorkingDaysDefine wdayDefine = this.wDefine;
				if(wdayDefine == null){
					wdayDefine = new WorkingDaysDefine();
				}
				// Delay mode keeps the time of day and steps one calendar day at a time, ignoring
				// cronDays, and returns null after 366 non-working days.
				if(autoDelay){
					for(int i=0;i<=366;i++){
						if(wdayDefine.isWorkingDay(nextStartTime)){
							break;
						}else{
							EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.DEBUG, 0, nextStartTime.getTime()+" is non-working day, need delay", null);
							nextStartTime.add(Calendar.DAY_OF_MONTH, 1);
						}
						if(i == 366){
							// no working day found within a year
							return date;
						}
					}
				} else {
					// Otherwise each rejected slot is replaced by the next scheduled slot after
					// it, giving up with null when none exists or it lies more than 366 days
					// (31,622,400,000 ms) after now.
					while(!wdayDefine.isWorkingDay(nextStartTime)){
						EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.DEBUG, 0, nextStartTime.getTime()+" is non-working day, look for next", null);
						nextStartTime = tryToGetNextStartTime(nextStartTime);
						if(nextStartTime == null){
							return date;
						}
						if(nextStartTime.getTimeInMillis() - now.getTimeInMillis() > 1000L*24*3600*366){
							// 防呆错误
							return date;
						}
					}
				}
			}
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO, 0, "Next start time is "+nextStartTime.getTime());
			date = nextStartTime.getTime();
		}
		return date;
	}

	/**
	 * Returns a slot strictly after now. The stored times are checked in list order and the first
	 * one later than now today is taken, which is not necessarily the earliest; when none is, the
	 * first time of the list. The switch below moves the slot to a later day when needed.
	 */
	public Calendar tryToGetNextStartTime(Calendar now){
		Calendar nextStartTime = (Calendar)now.clone();

		Calendar nextCl = null;
		Calendar cl = Calendar.getInstance();
		Calendar fcl = null;
		int y = now.get(Calendar.YEAR);
		int mo = now.get(Calendar.MONTH);
		int d = now.get(Calendar.DAY_OF_MONTH);
		for(int i=0;i<this.startTimes.size();i++){
			Date aDate = (Date)this.startTimes.get(i);
			cl.setTime(aDate);
			int h = cl.get(Calendar.HOUR_OF_DAY);
			int m = cl.get(Calendar.MINUTE);
			int s = cl.get(Calendar.SECOND);
			// Each stored time is placed on now's date so it can be compared with now; an empty
			// list leaves fcl null and the method returns null.
			cl.set(y, mo, d, h, m, s);
			if(fcl == null){
				fcl = (Calendar)cl.clone();
			}
			if(cl.after(now)){
				nextCl = cl;
				break;
			}
		}
		if(nextCl == null){
			if(fcl == null) return null;
			nextCl = fcl;
		}
		nextStartTime.set(Calendar.HOUR_OF_DAY, nextCl.get(Calendar.HOUR_OF_DAY));
		nextStartTime.set(Calendar.MINUTE, nextCl.get(Calendar.MINUTE));
		nextStartTime.set(Calendar.SECOND, nextCl.get(Calendar.SECOND));

		// Type 0 example: times 08:00,18:00 at 19:00 find no later slot today, so the first time
		// is moved to tomorrow 08:00.
		switch(cronType){
		case 0:
			if(!nextStartTime.after(now)){
				nextStartTime.add(Calendar.DAY_OF_MONTH, 1);
			}
			break;
		case 2:
			if(getCronDays() == null){
				if(!nextStartTime.after(now)){
					nextStartTime.add(Calendar.DAY_OF_MONTH, 1);
				}
			}else{
				// Checks up to 62 days; a day matches when its number is set, or it is the month's
				// last day and L was given, and the slot is after now. With cronDays L, time 09:00
				// and now January 30 10:00, January 30 09:00 is past, so January 31 09:00 is
				// taken.
				boolean crondays[] = parseCrondays();
				for(int i=0;i<=61;i++){
					if((nextStartTime.get(Calendar.DAY_OF_MONTH) == nextStartTime.getActualMaximum(Calendar.DAY_OF_MONTH) && crondays[0] && nextStartTime.after(now))
							|| (crondays[nextStartTime.get(Calendar.DAY_OF_MONTH)] && nextStartTime.after(now))){
						break;
					} else {
						nextStartTime.add(Calendar.DAY_OF_MONTH, 1);
						// Later days use the first listed time, fcl, not the earliest one.
						nextStartTime.set(nextStartTime.get(Calendar.YEAR), nextStartTime.get(Calendar.MONTH), nextStartTime.get(Calendar.DAY_OF_MONTH), fcl.get(Calendar.HOUR_OF_DAY), fcl.get(Calendar.MINUTE), fcl.get(Calendar.SECOND));
					}
					// When the 62nd day also fails, the result becomes null and the loop ends.
					if(i == 61){
						EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0, "Crondays string ["+getCronDays()+"] invalid, nextStartTime not found.", null);
						nextStartTime = null;
					}
				}
			}
			break;
		case 1:
			if(getCronDays() == null){
				if(!nextStartTime.after(now)){
					nextStartTime.add(Calendar.DAY_OF_MONTH, 1);
				}
			}else{
				// Same search over up to 8 days using DAY_OF_WEEK, where Sunday is 1 and Saturday
				// 7, so L means Saturday. With cronDays 2-6, time 09:00 and now Friday 18:00,
				// Saturday and Sunday are skipped and Monday 09:00 is taken.
				boolean crondays[] = parseCrondays();
				for(int i=0;i<=7;i++){
					if((nextStartTime.get(Calendar.DAY_OF_WEEK) == nextStartTime.getActualMaximum(Calendar.DAY_OF_WEEK) && crondays[0] && nextStartTime.after(now))
							|| (crondays[nextStartTime.get(Calendar.DAY_OF_WEEK)] && nextStartTime.after(now))){
						break;
					} else {
						nextStartTime.add(Calendar.DAY_OF_MONTH, 1);
						nextStartTime.set(nextStartTime.get(Calendar.YEAR), nextStartTime.get(Calendar.MONTH), nextStartTime.get(Calendar.DAY_OF_MONTH), fcl.get(Calendar.HOUR_OF_DAY), fcl.get(Calendar.MINUTE), fcl.get(Calendar.SECOND));
					}
					if(i == 7){
						EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0, "Crondays string ["+getCronDays()+"] invalid, nextStartTime not found.", null);
						nextStartTime = null;
					}
				}
			}
			break;
		}

		return nextStartTime;
	}

	/**
	 * Index 0 flags L and 1 to 31 flag day numbers; day 0 is skipped. Within this class it is
	 * called only when cronDays is set. A token that is neither a number nor L, or above 31, is
	 * logged and ignored, though a range such as 25-40 keeps 25 to 31 set.
	 */
	public boolean[] parseCrondays(){
		boolean crondays[] = new boolean[32];
		String strCrondays = getCronDays();
		StringTokenizer token = new StringTokenizer(strCrondays, ",");
		while(token.hasMoreElements()){
			String aToken = token.nextToken();
			try{
				int sPos = aToken.indexOf('-');
				if(aToken.indexOf('-') != -1){
					int sDate = Integer.parseInt(aToken.substring(0, sPos));
					int eDate = Integer.parseInt(aToken.substring(sPos+1));
					for(int i=sDate;i<=eDate;i++){
						if(i == 0)
							continue;
						crondays[i] = true;
					}
				} else {
					if(aToken.charAt(0) == 'L'){
						crondays[0] = true;
					}else{
						int i = Integer.parseInt(aToken);
						if(i == 0)
							continue;
						crondays[i] = true;
					}
				}
			} catch (RuntimeException e){
				EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.WARNING, 0, "Crondays string token ["+aToken+"] invalid, token ignored.", null);
			}
		}
		return crondays;
	}

	public String getCronDays() {
		return cronDays;
	}

	public void setCronDays(String cronDays) {
		this.cronDays = cronDays;
	}

	/**
	 * Second property name for the same cronDays field.
	 */
	public String getCrondays() {
		return cronDays;
	}
	public void setCrondays(String cronDays) {
		this.cronDays = cronDays;
	}

	public String getCronYears() {
		return cronYears;
	}

	public void setCronYears(String cronYears) {
		this.cronYears = cronYears;
	}

	public void setCronExpression(String cronExpression){
		this.cronExpression = cronExpression;
	}

	public List getStartTimes() {
		return startTimes;
	}

}
