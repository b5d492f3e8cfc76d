/*
 * Formats, parses and compares dates held as strings, and runs a date picker that limits a chosen
 * task date to a window. select_take_time first calls get_current_time to fill the static today
 * fields. Its listener then measures the picked day with compute against today or a given start
 * day, and writes either the pick or a corrected date into a TextView.
 */
package com.miritix.k12ter.util;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.DatepickerDialogs;
import com.miritix.k12ter.custom.ToastView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static String formats = "yyyy-MM-dd HH:mm";
	private static int year, monthOfYear, dayOfMonth;
	private static String currentTime, setdate;
	private static boolean is_current_day = false;
	
	@SuppressLint("SimpleDateFormat")
	public static String getRelativeTimeSpanString(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(date);
	}

	public static boolean overOneHour(long time) {
		boolean result = true;
		long diffTime = System.currentTimeMillis() - time;
		// Returns false only for a time earlier today less than 3,600,000 ms (one hour) ago; a
		// later time today gives a negative difference and also returns false.
		if (DateUtils.isToday(time) && diffTime < 3600000) {
			result = false;
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date parseTime(String time, String format) throws ParseException {
		SimpleDateFormat dateFormat;
		// A null format falls back to yyyy-MM-dd HH:mm; a new SimpleDateFormat is built per call,
		// so no formatter is shared between threads.
		if (format == null) {
			format = formats;
		}

		dateFormat = new SimpleDateFormat(format);
		return dateFormat.parse(time);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTime(Date date, String format) {
		SimpleDateFormat dateFormat;
		if (format == null) {
			format = formats;
		}
		dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}

	/***
	 * 获得时间
	 */
	public static String formatTime(long time, String format) {
		return formatTime(new Date(time), format);
	}

	/**
	 * 计算day1比day2相差天数
	 * 
	 * @param day1
	 *            day2 时间 例如 2013-05-05
	 */
	@SuppressLint("SimpleDateFormat")
	public static int compute(String day1, String day2) {
		int num = 0;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date smdate = sdf.parse(day1);
			Date bdate = sdf.parse(day2);
			Calendar cal = Calendar.getInstance();
			cal.setTime(smdate);
			long time1 = cal.getTimeInMillis();
			cal.setTime(bdate);
			long time2 = cal.getTimeInMillis();
			// Whole days from day1 to day2, truncated toward zero; a day2 earlier than day1 gives
			// a negative count, and a parse failure leaves the result at 0.
			long between_days = (time2 - time1) / (1000 * 3600 * 24);
			num = Integer.parseInt(String.valueOf(between_days));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return num;
	}

	@SuppressLint("SimpleDateFormat")
	public static int compute_min(String day1, String day2) {
		SimpleDateFormat sdf;
		try {
			// Both times are placed on the same fixed day, so only hours and minutes count. For
			// example, 08:00 to 08:20 gives 1,200,000 ms, 0 hours and 20 minutes, so the method
			// returns 1; 08:00 to 08:45 returns 0 because 45 reaches 30.
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date smdate = sdf.parse("2015-07-15 "+day1);
			Date bdate = sdf.parse("2015-07-15 "+day2);
			Calendar cal = Calendar.getInstance();
			cal.setTime(smdate);
			long time1 = cal.getTimeInMillis();
			cal.setTime(bdate);
			long time2 = cal.getTimeInMillis();
			long between_millis = (time2 - time1) ;
			long between_days = between_millis / (1000 * 3600 * 24);
			long between_hour = (between_millis / (1000 * 3600)) - (24*between_days);
			long between_min = (between_millis / (1000 * 60)) - (24*between_days*60)-(60*between_hour);
			// Returns 0 once day2 is at least 30 minutes after day1; an earlier day2 gives
			// negative parts and falls through to 1, as does a parse failure.
			if (between_hour>=1) {
				return  0;
			}
			if (between_min>=30) {
				return  0;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	
	/**
	 * 选择日期
	 */
	public static void select_take_time(final Context context,
			final boolean is_end, final String begin_time_str,
			final TextView dateText) {
		get_current_time();
		DatepickerDialogs dlo = new DatepickerDialogs(context,
				R.style.AppTheme_Times_Dialog, new DatePickerDialog.OnDateSetListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onDateSet(DatePicker view, int years,
							int monthOfYears, int dayOfMonths) {
						int distance;
						// The picker's month is zero-based, hence the +1; the parts are not
						// zero-padded, which compute's numeric yyyy-MM-dd parsing still accepts.
						String selectTime = years + "-" + (monthOfYears + 1)
								+ "-" + dayOfMonths;
						if (!is_end) {
							distance = compute(currentTime, selectTime);
						} else {
							distance = compute(begin_time_str, selectTime);
						}

						// Picks from 0 to 7 days ahead are kept. An earlier pick resets to today,
						// or to the start day for an end date; a pick more than 7 days ahead shows
						// a notice and moves to 5 days after today or after the start day.
						if (distance < 0 || distance > 7) {
							 if (distance < 0) {
								 if (!is_end) {
									 setdate = year + "-" + (monthOfYear + 1)+ "-" + dayOfMonth;
								} else {
									 setdate = begin_time_str;
								}
							}
							if (distance > 7) {
								ToastView.makeText(context,R.string.task_begin_time_str);
								if (!is_end) {
									setdate = addTimeByCalendar();
								} else {
									setdate = addTimeByBegin(begin_time_str);
								}
							}
						} else {
							if (distance==0) {
								is_current_day = true;
							}
							setdate = years + "-" + (monthOfYears + 1)	+ "-" + dayOfMonths;
						}
						dateText.setText(setdate);
					}
				}, year, monthOfYear, dayOfMonth);
		dlo.show();
	}

	private static void get_current_time() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		currentTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
	}

	@SuppressLint("SimpleDateFormat")
	private static String addTimeByBegin(String begin_time_str) {
		String format = null;
		// Five days in milliseconds, 432,000,000, which still fits in an int before widening to
		// long.
		long add_day = 24 * 3600 * 5 * 1000;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date parse = sdf.parse(begin_time_str);
			long time = parse.getTime();
			time += add_day;
			Date date = new Date(time);
			format = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return format;
	}

	private static String addTimeByCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 5);
		int years = calendar.get(Calendar.YEAR);
		int monthOfYears = calendar.get(Calendar.MONTH);
		int dayOfMonths = calendar.get(Calendar.DAY_OF_MONTH);
		return years + "-" + (monthOfYears + 1) + "-" + dayOfMonths;
	}


	@SuppressLint("SimpleDateFormat")
	public static String getRelativeTimeSpanString() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}

	@SuppressLint("SimpleDateFormat")
	public static String setCircleTime(String date) {
		String sdate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd"); 
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(date));
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// The default display is the date part only; parsing with yyyy-MM-dd reads the leading
			// date and ignores the time that follows.
			sdate = sdf3.format(sdf3.parse(date));
			
		
			// compute also reads only the date part of both strings, so 0 means the same day as
			// now and 1 the day before; the hour is unpadded and the minutes padded, as in 9:05.
			int compute = compute(date, sdf.format(new Date()));
			if (compute==1) {
				sdate = "昨天"+hour+":"+String.format("%02d", minute);
			}else if(compute==0){
				sdate = "今天"+hour+":"+String.format("%02d", minute);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			sdate = date;
		}
		return sdate;
	}
}
