/*
 * Decides whether a calendar day is a working day, from a weekly pattern plus two lists of dated
 * exceptions. The weekly pattern is a seven-slot array indexed by Calendar.DAY_OF_WEEK minus one,
 * so Sunday is slot 0. It starts as Monday to Friday and can be replaced by a digit string.
 * Exception dates are parsed from yyyy-MM-dd strings into Calendar objects, and isWorkingDay
 * consults only the list that could overturn the weekly answer.
 */
package com.obmerex.emp.schedule;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Working days calendar definination.
 * 
 */
public class WorkingDaysDefine extends EMPService {
	
	/**
	 * Exception dates that turn a day outside the weekly pattern into a working day.
	 */
	private ArrayList workingDayExceptions;
	/**
	 * Exception dates that turn a normally working weekday into a day off.
	 */
	private ArrayList nonWorkingDayExceptions;
	private boolean[] defaultWorkingDays;
	
	public WorkingDaysDefine() {
		workingDayExceptions = new ArrayList();
		nonWorkingDayExceptions = new ArrayList();
		defaultWorkingDays = new boolean[7];
		//system default value is Mon. to Fri.
		setDefaultWorkingDaysOfWeek("23456");
	}
	
	/**
	 * Each digit 1 to 7 found anywhere in the string marks that Calendar.DAY_OF_WEEK as working,
	 * and each missing digit clears it, so the call replaces the whole week; other characters are
	 * ignored. For example "23456" sets slots 1 to 5 and leaves Sunday (0) and Saturday (6) false.
	 */
	public void setDefaultWorkingDaysOfWeek(String daysOfWeek){

		for(int i=1; i<=7; i++){
			if(daysOfWeek.indexOf(String.valueOf(i))!=-1){
				defaultWorkingDays[i-1] = true;
			}else{
				defaultWorkingDays[i-1] = false;
			}
		}
	}
	
	/**
	 * An unparseable string is logged as a warning and dropped. The parse uses the default time
	 * zone, and only year, month and day are compared later.
	 */
	public void addWorkingDaysException(String date){
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date parsedDate = dataFormat.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(parsedDate);
			workingDayExceptions.add(cal);
		} catch (ParseException e) {
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.WARNING,0,
					"WorkingDaysDefine : date string ["+date+"] invalid, ignored.",null);
		}
	}
	
	public void addWorkingDaysException(WorkingDaysExceptions day){
		addWorkingDaysException(day.getDate());
	}
	
	public void addNonWorkingDaysException(String date){
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date parsedDate = dataFormat.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(parsedDate);
			nonWorkingDayExceptions.add(cal);
		} catch (ParseException e) {
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.WARNING,0,
					"WorkingDaysDefine : date string ["+date+"] invalid, ignored.",null);
		}
	}
	
	public void addNonWorkingDaysException(WorkingDaysExceptions day){
		addNonWorkingDaysException(day.getDate());
	}
	
	/**
	 * Only year, month and day of month are matched, so the time of day does not matter and
	 * duplicates do no harm. A day in the weekly pattern is working unless listed as a non-working
	 * exception, and any other day is non-working unless listed as a working exception. A working
	 * exception on a normal weekday therefore has no effect. With the default pattern a Saturday
	 * gives slot 6, which is false, so only workingDayExceptions is searched.
	 */
	public boolean isWorkingDay(Calendar date){
		boolean result = false;
		if(defaultWorkingDays[date.get(Calendar.DAY_OF_WEEK)-1]){
			result = true;
			for(int i=0; i<nonWorkingDayExceptions.size(); i++){
				Calendar cal = (Calendar)nonWorkingDayExceptions.get(i);
				if(cal.get(Calendar.YEAR)==date.get(Calendar.YEAR) 
						&& cal.get(Calendar.MONTH)==date.get(Calendar.MONTH) 
						&& cal.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH)){
					result = false;
					break;
				}
			}
		}else{
			for(int i=0; i<workingDayExceptions.size(); i++){
				Calendar cal = (Calendar)workingDayExceptions.get(i);
				if(cal.get(Calendar.YEAR)==date.get(Calendar.YEAR) 
						&& cal.get(Calendar.MONTH)==date.get(Calendar.MONTH) 
						&& cal.get(Calendar.DAY_OF_MONTH)==date.get(Calendar.DAY_OF_MONTH)){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean isWorkingDay(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return isWorkingDay(calendar);
	}
	
	/**
	 * @return Returns the nonWorkingDayExceptions.
	 */
	public ArrayList getNonWorkingDayExceptions() {
		// Returns the list itself, so changes made by the caller change what isWorkingDay answers.
		return nonWorkingDayExceptions;
	}
	/**
	 * @return Returns the workingDayExceptions.
	 */
	public ArrayList getWorkingDayExceptions() {
		return workingDayExceptions;
	}
	/**
	 * @return Returns the defaultWorkingDays.
	 */
	public boolean[] getDefaultWorkingDays() {
		return defaultWorkingDays;
	}
}
