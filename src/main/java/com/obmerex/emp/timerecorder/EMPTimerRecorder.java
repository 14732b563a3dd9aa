package com.obmerex.emp.timerecorder;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds up, per thread, the time a request spends in each kind of outside access ("DB", "COM").
 */
public class EMPTimerRecorder {

	private static ThreadLocal values = new ThreadLocal();

	public static void addThreadValue(String key, long millis) {
		Map map = (Map) values.get();
		if (map == null) {
			map = new HashMap();
			values.set(map);
		}
		Long value = (Long) map.get(key);
		map.put(key, Long.valueOf(value == null ? millis : value.longValue() + millis));
	}
}
