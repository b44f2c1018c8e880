/*
 * Static string helpers that treat null, whitespace and the literal "null" as blank, read trimmed
 * Editable text, and turn a date-time string into an epoch-seconds timestamp.
 */
package zqc.zju.util;

import android.text.Editable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static boolean isNotBlank(String text){
		// The "null" comparison uses the untrimmed text, so " null " counts as not blank.
		return text!=null && text.trim().length()>0 && !"null".equals(text);
	}
	public static boolean isNotNotify(String text){
		// Same test as isNotBlank, but the exact text "0" is also rejected.
		return text!=null && text.trim().length()>0 && !"null".equals(text)  && !"0".equals(text);
	}
	public static boolean isBlank(String text){
		// The exact negation of isNotBlank.
		return text==null || text.trim().length()==0 || "null".equals(text);
	}
	public static String getText(Editable msg){
		return msg!=null?msg.toString().trim():"";
	}
	 /**
	  * Parses in the default time zone and returns whole epoch seconds as a string, or null when
	  * parsing fails. For example, "1970-01-01 00:00:10" in a UTC zone gives 10000 ms, which
	  * becomes "10".
	  */
	 public static String getTimeStamp(String temp){
	        //"yyyy-MM-dd HH:mm:ss"
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String s = null;
	        try {
	            Date date = format.parse(temp);
	            long timemills = date.getTime();//时间戳为毫秒
	            long timeSecond = timemills / 1000;//转换为秒为单位的时间戳
	             s = timeSecond + "";
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	        return s;
	    }
}
