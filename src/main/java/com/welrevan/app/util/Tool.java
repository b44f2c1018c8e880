/*
 * Static helpers that format epoch milliseconds as month-day and hour-minute in a fixed GMT+8
 * zone, lowercase a string built by KeyBean, and compare a parsed date with the current clock.
 */
package com.welrevan.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Tool {
	public static String getIntTime(long l) {
		SimpleDateFormat dfg = new SimpleDateFormat("MM-dd HH:mm");
		dfg.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return dfg.format(l);
	}
    public static String MD5(String ps) {
        	KeyBean getkey = new KeyBean();
    		return getkey.getkeyBeanofStr(ps).toLowerCase();
    }
    // true once the given yyyy-MM-dd date is not in the future
    public static boolean isEnd(String end){
    	 boolean lisend = false;
    	 // Parsing uses the device's default zone, not GMT+8, so today's date becomes its local
    	 // midnight and already counts as ended. Unparseable input leaves the false default.
    	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
         Date d1;
    	try {
    		d1 = sdf.parse(end);
    		long millionSeconds = d1.getTime();
    		if(millionSeconds<=System.currentTimeMillis()){
	    		lisend = true;
	    	}
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return lisend;
    }
}
