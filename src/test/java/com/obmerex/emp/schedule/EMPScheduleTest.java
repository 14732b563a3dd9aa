/*
 * Starts the example application's flow factory under a root context named after one scheduler
 * (timer, quartz or commonj) and takes that scheduler as a service. A log interceptor records
 * every message, so tests can count the orderFlow success lines to confirm the configured export
 * runs exactly three times. Cron jobs built here call Tick.tick at whole seconds just ahead,
 * bumping a static counter, so suspend, resume, removal and stop show in that count. Other tests
 * check cron expressions, working days, next start times, and how configuration and work failures
 * surface. @Before resets the counter and taps the log; @After closes the factory and removes the
 * tap.
 */
package com.obmerex.emp.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.naming.InitialContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.log.LogInterceptor;
import com.obmerex.emp.schedule.timer.EMPTimerScheduleManager;

import commonj.host.CommonjHost;

/**
 * The schedulers of the example EMP application (src/main/webapp/WEB-INF/emp), started as the root context of the
 * factory "EMPFlow" that their flow work names, each running the orderFlow export three times; cron jobs of a
 * class's method at the next few seconds.
 */
public class EMPScheduleTest
{
	private static final String DIR = "src/main/webapp/WEB-INF/emp/";

	/**
	 * Static because the scheduled work creates Tick by class name, so it cannot reach a test
	 * instance; reset to 0 before each test.
	 */
	private static final AtomicInteger ticks = new AtomicInteger();

	/** the class whose method the cron jobs run */
	public static class Tick
	{
		/**
		 * Public with no arguments, because the work looks it up and invokes it by the name
		 * "tick".
		 */
		public void tick()
		{
			ticks.incrementAndGet();
		}
	}

	/**
	 * Scheduler threads append while the test thread iterates in exports(), so a copy-on-write
	 * list is used.
	 */
	private final List<String> log = new CopyOnWriteArrayList<String>();

	private final LogInterceptor logTap = new LogInterceptor()
	{
		public boolean log(String component, int type, int level, String message, Throwable te)
		{
			log.add(message);
			return false;
		}
	};

	private EMPFlowComponentFactory factory;

	@Before
	public void tapTheLog()
	{
		ticks.set(0);
		EMPLog.registLogInterceptor(logTap);
	}

	@After
	public void close()
	{
		// Stays null in a test that never calls start.
		if (factory != null)
			factory.close();
		EMPLog.unregistLogInterceptor(logTap);
	}

	private EMPScheduleManager start(String scheduler) throws Exception
	{
		// For example "timer" gives root context "timerCtx" and service "timerScheduler".
		// initializeComponentFactory returns the factory on success and null on failure, as
		// mistakesAreReported shows.
		factory = new EMPFlowComponentFactory();
		factory.setRootContextName(scheduler + "Ctx");
		assertSame(factory, factory.initializeComponentFactory("EMPFlow", DIR + "emp.xml"));
		return (EMPScheduleManager) factory.getService(null, scheduler + "Scheduler");
	}

	/**
	 * Polls every 20 ms and fails with "timed out" once 5 s have passed without the condition
	 * holding.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private int exports()
	{
		int n = 0;
		for (String line : log)
			if (line.equals("Execute the scheduled flow: orderFlow OK!"))
				n++;
		return n;
	}

	/** the flow runs thrice, and no more */
	private void awaitThreeExports() throws InterruptedException
	{
		// Once three runs are seen, waits 300 ms more so that a fourth run would be caught by the
		// exact count.
		await(() -> exports() == 3);
		Thread.sleep(300);
		assertEquals(3, exports());
	}

	/** a cron job that runs Tick.tick at each of these whole seconds from now on */
	private static EMPCronTimerScheduledJob ticker(String id, Date... times)
	{
		// Joins the times as a comma-separated HH:mm:ss list, for example "10:00:01,10:00:02".
		StringBuilder startTime = new StringBuilder();
		for (Date time : times)
			startTime.append(startTime.length() == 0 ? "" : ",").append(new SimpleDateFormat("HH:mm:ss").format(time));
		EMPCronTimerSchedule schedule = new EMPCronTimerSchedule();
		schedule.setStartTime(startTime.toString());
		EMPClassMethodInvorkWork work = new EMPClassMethodInvorkWork();
		work.setClassName(Tick.class.getName());
		work.setMethodName("tick");
		EMPCronTimerScheduledJob job = new EMPCronTimerScheduledJob();
		job.setId(id);
		job.setEMPCronTimerSchedule(schedule);
		job.setEMPWork(work);
		return job;
	}

	private static Date inSeconds(int seconds)
	{
		// Truncates now to a whole second, then adds the offset: at 12345678 ms, inSeconds(2)
		// gives 12345000 + 2000 = 12347000. The 1000L keeps the product in long arithmetic.
		return new Date(System.currentTimeMillis() / 1000 * 1000 + seconds * 1000L);
	}

	private static void sleepPast(Date time) throws InterruptedException
	{
		// Sleeps until 300 ms past the given time; max(0, …) avoids a negative argument, which
		// Thread.sleep rejects.
		Thread.sleep(Math.max(0, time.getTime() + 300 - System.currentTimeMillis()));
	}

	@Test
	public void timerRunsTheFlowAndStopsACronJobAfterItsSecondRun() throws Exception
	{
		EMPScheduleManager timer = start("timer");
		EMPScheduledJob export = timer.getEMPScheduledJob("timerExport");
		awaitThreeExports();
		// After its three runs the configured export reports Stopped.
		assertEquals("Stopped", export.getJobStatus());

		// Three fire times are set, but the job is removed after the second tick, so the third
		// must not fire.
		Date third = inSeconds(3);
		EMPScheduledJob ticker = ticker("ticker", inSeconds(1), inSeconds(2), third);
		timer.addNewEMPScheduledJob(ticker);
		await(() -> ticks.get() == 2);
		// The cost time is recorded once a run has happened.
		assertTrue(ticker.getLastCostTime() >= 0);
		timer.removeEMPScheduledJob(ticker);
		sleepPast(third);
		assertEquals(2, ticks.get());
		assertEquals("Stopped", ticker.getJobStatus());
	}

	@Test
	public void quartzRunsTheFlowSuspendsAJobAndKeepsWorkingDays() throws Exception
	{
		EMPScheduleManager quartz = start("quartz");
		awaitThreeExports();

		Date time = inSeconds(1);
		EMPScheduledJob ticker = ticker("ticker", time);
		quartz.addNewEMPScheduledJob(ticker);
		// Suspended right after being added, before its one-second fire time. The count stays 0
		// past that time, and the single tick only comes after resume.
		quartz.suspendJob("ticker");
		assertEquals("Suspended", ticker.getJobStatus());
		sleepPast(time);
		assertEquals(0, ticks.get());
		quartz.resumeJob("ticker");
		await(() -> ticks.get() == 1);

		// no working day but an exception on the day of the job's time: its calendar lets it run then
		Date soon = inSeconds(3600);
		EMPCronTimerScheduledJob workingToday = ticker("workingToday", soon);
		WorkingDaysDefine days = new WorkingDaysDefine();
		// An empty default means no weekday is a working day. The exception, formatted from soon
		// itself, makes soon's day a working day, so with onlyWorkingDay the trigger still fires
		// exactly at soon.
		days.setDefaultWorkingDaysOfWeek("");
		days.addWorkingDaysException(new SimpleDateFormat("yyyy-MM-dd").format(soon));
		workingToday.getEMPCronTimerSchedule().setOnlyWorkingDay(true);
		workingToday.getEMPCronTimerSchedule().setWorkingDaysDefine(days);
		quartz.addNewEMPScheduledJob(workingToday);
		// The job's trigger is named after its id plus "_trigger0" in the DEFAULT group of the
		// default Quartz scheduler.
		assertEquals(soon, StdSchedulerFactory.getDefaultScheduler().getTrigger("workingToday_trigger0", "DEFAULT").getNextFireTime());

		quartz.suspend();
		assertTrue(quartz.isSuspended());
		quartz.resume();
		assertFalse(quartz.isSuspended());
	}

	@Test
	public void commonjRunsTheFlowThroughTheWorkManagerAndHoldsTimersWhileSuspended() throws Exception
	{
		// Binds the timer and work managers under these JNDI names before start, because the
		// commonj scheduler looks them up there.
		CommonjHost.bind("EMPTimerManager", "EMPWorkManager");
		EMPScheduleManager commonj = start("commonj");
		awaitThreeExports();

		commonj.suspend();
		// Waits up to 1000 ms for the suspend to take effect; a timer added while suspended does
		// not fire until resume.
		commonj.waitForSuspend(1000);
		assertTrue(commonj.isSuspended());
		Date time = inSeconds(1);
		EMPScheduledJob ticker = ticker("ticker", time);
		commonj.addNewEMPScheduledJob(ticker);
		sleepPast(time);
		assertEquals(0, ticks.get());
		commonj.resume();
		await(() -> ticks.get() == 1);

		commonj.stop();
		commonj.waitForStop(1000);
		assertTrue(commonj.isStopped());
	}

	@Test
	public void nextStartTimeAndCronExpressionOfWorkingDays() throws Exception
	{
		// the example's nightly job: 2:00 from Monday to Friday, on working days
		EMPCronTimerSchedule nightly = start("timer").getEMPScheduledJob("timerNightly").getEMPCronTimerSchedule();
		awaitThreeExports();
		// Fields are seconds, minutes, hours, day of month (any), month (every), then days of week
		// 2 to 6, which in Quartz numbering (1 is Sunday) means Monday to Friday.
		assertEquals("0 00 02 ? * 2-6", nightly.getCronExpression(nightly.getStartTime()));
		WorkingDaysDefine days = nightly.getWorkingDaysDefine();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// These results depend on exceptions in the example's working-days configuration as well
		// as on the day of the week.
		assertFalse(days.isWorkingDay(day.parse("2026-10-01")));
		assertTrue(days.isWorkingDay(day.parse("2026-10-02")));
		assertTrue(days.isWorkingDay(day.parse("2026-10-10")));
		assertFalse(days.isWorkingDay(day.parse("2026-10-11")));
		Calendar next = Calendar.getInstance();
		next.setTime(nightly.getNextStartTime());
		// The next run is at 2 o'clock, in the future, on a working day, and within four days of
		// now.
		assertEquals(2, next.get(Calendar.HOUR_OF_DAY));
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		assertTrue(next.getTimeInMillis() < System.currentTimeMillis() + 4 * 24 * 3600 * 1000L);
		assertTrue(days.isWorkingDay(next));

		// all of today's times passed: the first of them tomorrow
		EMPCronTimerSchedule early = new EMPCronTimerSchedule();
		// Both times sit at the very start of the day, so by the time the test runs both have
		// passed and the next start is tomorrow's 00:00:00.
		early.setStartTime("00:00:00,00:00:01");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(day.format(tomorrow.getTime()) + " 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(early.getNextStartTime()));

		// the last day of the month
		EMPCronTimerSchedule monthly = new EMPCronTimerSchedule();
		// Cron type 2 with day "L" puts the job on the last day of the month, so the next start's
		// day equals that month's actual maximum, for example 30 in a 30-day month.
		monthly.setCronType(2);
		monthly.setCronDays("L");
		monthly.setStartTime("23:59:59");
		assertEquals("59 59 23 L * ?", monthly.getCronExpression("23:59:59"));
		next.setTime(monthly.getNextStartTime());
		assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH), next.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void mistakesAreReported() throws Exception
	{
		// no CommonJ timer manager in JNDI: the scheduler, and so the start, fails
		CommonjHost.bind("EMPTimerManager", "EMPWorkManager");
		// Without the timer manager, the factory's initialize returns null and the lookup failure
		// is logged.
		new InitialContext().unbind("EMPTimerManager");
		EMPFlowComponentFactory f = new EMPFlowComponentFactory();
		f.setRootContextName("commonjCtx");
		assertNull(f.initializeComponentFactory("EMPFlow", DIR + "emp.xml"));
		assertTrue(log.contains("Failed to initialize timer resource from: EMPTimerManager"));

		try
		{
			// The JDK timer manager refuses suspend even without being initialized.
			new EMPTimerScheduleManager().suspend();
			fail();
		}
		catch (EMPException e)
		{
			assertEquals("The JDK Timer not supported for suspend request.", e.getMessage());
		}

		// failed work is logged, not thrown
		EMPFlowExecuteWork flowWork = new EMPFlowExecuteWork();
		flowWork.setFactoryName("EMPFlow");
		flowWork.setFlowId("noSuchFlow");
		// The unknown flow id makes execute log the failure rather than throw.
		flowWork.execute();
		assertTrue(log.contains("Failed to execute scheduled EMPFlow noSuchFlow"));
		EMPClassMethodInvorkWork methodWork = new EMPClassMethodInvorkWork();
		methodWork.setClassName(Tick.class.getName());
		// Tick has no method "tock"; the failure is logged, not thrown.
		methodWork.setMethodName("tock");
		methodWork.execute();
		assertTrue(log.contains("failed to Execute the scheduled Class " + Tick.class.getName() + ".tock"));
	}
}
