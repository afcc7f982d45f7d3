/*
 * Turns Chinese free text into a reminder time. segment loads the shared dictionary once from the
 * asset dic.txt with rank 0 and splits the text with Segmenter. getTimeText and collectTimes then
 * feed each rank-0 piece to applyTimeWord, which moves one GregorianCalendar that starts at the
 * current moment. The static flags dateFound and timeFound are reset at the start of each public
 * call and decide which later words may still change the date or the clock time, so the order in
 * which pieces are fed matters. getTimeText formats the result, or returns an empty string when
 * nothing was found or the time has already passed.
 */
package com.soldedor;

import android.app.Activity;

import com.soldedor.WordSearch.SearchResult;
import com.soltavia.base.SoltaviaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeParser {
	/**
	 * Shared by all calls and built on the first call to segment.
	 */
	public static Dictionary dictionary = null;
	/**
	 *            日期已经被解析了
	 */
	private static boolean dateFound = false;
	/**
	 *            时间已经被解析了
	 */
	private static boolean timeFound = false;

	/**
	 * 获取时间，并合成格式化好的时间文本。时间已过去时返回空字符串。
	 * 
	 * @param activity
	 * @param text
	 *            用户输入的原始文本
	 * @return formatted time
	 */
	public static String getTimeText(Activity activity, String text) {
		// Both flags must be reset here because they are static and otherwise keep the values from
		// the previous call.
		dateFound = false;
		timeFound = false;
		ArrayList<SearchResult> results = segment(activity, text.toLowerCase());
		GregorianCalendar when = new GregorianCalendar();
		// Pieces are applied from last to first. With two plain date words, the one later in the
		// text wins, because applying it sets dateFound and blocks the rest.
		for (int i = results.size() - 1; i >= 0; i--) {
			SearchResult result = results.get(i);
			// Only words loaded with rank 0 are read as time words; segment gives rank 0 to every
			// word in dic.txt.
			if (result.word == null || result.word.getRank() != 0) {
				// 跳过非时间
				continue;
			}
			when = applyTimeWord(result, when);
		}
		GregorianCalendar now = new GregorianCalendar();
		if (dateFound || timeFound) {
			// A moment earlier than now yields an empty string. For example, 今天早上 parsed at noon
			// gives 08:00 today, which has already passed.
			if (when.compareTo(now) == -1) {
				return "";
			} else {
				// applyTimeWord never resets seconds, so they keep the value from when the
				// calendar was created.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when
						.getTime());
			}
		} else {
			return "";
		}
	}
	
	/**
	 * 解析文本中的时间词，两个列表目前不会被填充
	 * @param activity
	 * @param text
	 * @param timesList
	 * @param taskList
	 */
	public static void collectTimes(Activity activity, String text, ArrayList<String> timesList, ArrayList<String> taskList) {
		// Same reset and walk as getTimeText, but in text order, so with two plain date words the
		// earlier one wins.
		dateFound = false;
		timeFound = false;
		ArrayList<SearchResult> results = segment(activity, text.toLowerCase());
		GregorianCalendar when = new GregorianCalendar();
		for (SearchResult result : results) {
			if (result.word == null || result.word.getRank() != 0) {
				// 跳过非时间
				continue;
			}
			when = applyTimeWord(result, when);
		}
		if (!dateFound) {
			
		}
	}

	/**
	 * 根据每个时间单词修改日期时间量
	 * @param result
	 * @param when
	 * @return
	 */
	private static GregorianCalendar applyTimeWord(SearchResult result,
			GregorianCalendar when) {
		// word holds the dictionary pattern with "$" per digit, while result.text holds the
		// matched input, so numbers are read from number. E.g. "二十一号" becomes "21号".
		Word word = result.word;
		// 十 between two numerals is dropped and after a numeral becomes 0, so "四十五" reads 45 and
		// "四十" reads 40; 较长的数字词要先于较短的替换, so "十一" gives 11 before "一" and "十" are read.
		String number = result.text.replaceAll("(?<=[一二两三四五六七八九])十(?=[一二两三四五六七八九])", "")
				.replaceAll("(?<=[一二两三四五六七八九])十", "0").replace("十一", "11").replace("十二", "12")
				.replace("十三", "13").replace("十四", "14").replace("十五", "15")
				.replace("十六", "16").replace("十七", "17").replace("十八", "18")
				.replace("十九", "19").replace("一", "1")
				.replace("二", "2").replace("两", "2").replace("三", "3")
				.replace("四", "4").replace("五", "5").replace("六", "6")
				.replace("七", "7").replace("八", "8").replace("九", "9")
				.replace("十", "10");

		// Date words are read only until a date is set. Each one sets dateFound, so the next date
		// word is ignored. If no time of day is set yet, a date word sets 08:00, except 今天, which
		// adds one hour to the current time.
		if (!dateFound) {
			if (word.getText().equals("今天")) {
				if (!timeFound) {
					// At 10:25, 今天 alone gives 11:25, and the minute reset below turns it into
					// 11:00.
					when.add(Calendar.HOUR_OF_DAY, 1);
				}
				dateFound = true;
			} else if (word.getText().equals("明天")) {
				when.add(Calendar.DAY_OF_MONTH, 1);
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("后天")) {
				when.add(Calendar.DAY_OF_MONTH, 2);
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("大后天")) {
				when.add(Calendar.DAY_OF_MONTH, 3);
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("$号")
					|| word.getText().equals("$$号")
					|| word.getText().equals("$日")
					|| word.getText().equals("$$日")) {
				number = number.replace("号", "").replace("日", "");
				// 二十一号 sets day 21 of the current month at 08:00. Month and year are left as they
				// are, so a day already past this month gives a past time.
				when.set(Calendar.DAY_OF_MONTH, SoltaviaUtils
						.parseIntOrDefault(number, 0));
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("$月$号")
					|| word.getText().equals("$月$$号")
					|| word.getText().equals("$$月$号")
					|| word.getText().equals("$$月$$号")
					|| word.getText().equals("$月$日")
					|| word.getText().equals("$月$$日")
					|| word.getText().equals("$$月$日")
					|| word.getText().equals("$$月$$日")) {
				number = number.replace("号", "").replace("日", "");
				// For 十二月二十五号, the first regex drops the 十 in 二十五 and the 十二 rule gives 12月25号.
				// The split then yields month 12, stored as Calendar.MONTH 11 because Calendar
				// months count from 0.
				String[] array = number.split("月");
				int m = SoltaviaUtils.parseIntOrDefault(array[0], 0);
				int d = SoltaviaUtils.parseIntOrDefault(array[1], 0);
				when.set(Calendar.MONTH, m - 1);
				when.set(Calendar.DAY_OF_MONTH, d);
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("周$")
					|| word.getText().equals("星期$")
					|| word.getText().equals("礼拜$")) {
				number = number.replace("周", "").replace("星期", "")
						.replace("礼拜", "");
				// Calendar counts Sunday as 1 and Monday as 2, so 周三 gives 3 + 1 = 4, Wednesday,
				// within the calendar's current week.
				when.set(Calendar.DAY_OF_WEEK, SoltaviaUtils
						.parseIntOrDefault(number, 0) + 1);
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("下周$")
					|| word.getText().equals("下星期$")
					|| word.getText().equals("下礼拜$")) {
				number = number.replace("下周", "").replace("下星期", "")
						.replace("下礼拜", "");
				int n = SoltaviaUtils.parseIntOrDefault(number, 0);
				// 下周五 moves one week ahead and then picks Friday (5 + 1 = 6) in that week.
				when.add(Calendar.WEEK_OF_YEAR, 1);
				when.set(Calendar.DAY_OF_WEEK, n + 1);
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("周日")
					|| word.getText().equals("星期天")
					|| word.getText().equals("礼拜天")) {
				// 周日 is handled separately from 周$ and goes to the Sunday of the following week,
				// not the current one.
				when.add(Calendar.WEEK_OF_YEAR, 1);
				when.set(Calendar.DAY_OF_WEEK, 1);
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("下周日")
					|| word.getText().equals("下礼拜天")) {
				// 下周日 goes two weeks ahead before picking Sunday.
				when.add(Calendar.WEEK_OF_YEAR, 2);
				when.set(Calendar.DAY_OF_WEEK, 1);
				if (!timeFound) {
					when.set(Calendar.HOUR_OF_DAY, 8);
				}
				dateFound = true;
			} else if (word.getText().equals("$天后")
					|| word.getText().equals("$天以后")) {
				number = number.replace("天", "").replace("以", "")
						.replace("后", "");
				int n = SoltaviaUtils.parseIntOrDefault(number, 0);
				// Days-later words set timeFound, not dateFound. The current clock time is kept,
				// later time-of-day words are ignored, and a date word can still apply on top.
				when.add(Calendar.DAY_OF_MONTH, n);
				timeFound = true;
			} else if (word.getText().equals("$周后")
					|| word.getText().equals("$周以后")) {
				number = number.replace("周", "").replace("以", "")
						.replace("后", "");
				int n = SoltaviaUtils.parseIntOrDefault(number, 0);
				when.add(Calendar.WEEK_OF_YEAR, n);
				timeFound = true;
			}
			// A date with no time of day is rounded down to the full hour; this runs only in the
			// call that has just set the date.
			if (dateFound && !timeFound) {
				when.set(Calendar.MINUTE, 0);
			}
		}

		// Time-of-day words are read only until one is set. Fixed words such as 早上 or 下午 set a
		// preset hour with minute 0.
		if (!timeFound) {
			if (word.getText().equals("早上")) {
				when.set(Calendar.HOUR_OF_DAY, 8);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("下午")) {
				when.set(Calendar.HOUR_OF_DAY, 14);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("中午")) {
				when.set(Calendar.HOUR_OF_DAY, 12);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("晚上")) {
				when.set(Calendar.HOUR_OF_DAY, 20);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("夜里")) {
				when.set(Calendar.HOUR_OF_DAY, 20);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("$点") || word.getText().equals("$$点")) {
				number = number.replace("点", "");
				// The hour is taken as spoken, so 三点 gives 03:00 with no afternoon shift.
				int hour = SoltaviaUtils.parseIntOrDefault(number, 0);
				when.set(Calendar.HOUR_OF_DAY, hour);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("$点$分") || word.getText().equals("$点$$分")
					|| word.getText().equals("$$点$分")
					|| word.getText().equals("$$点$$分")) {
				number = number.replace("分", "");
				// 三点十五分 becomes 3点15分 through the 十五 rule, then 3点15 once 分 is removed; splitting
				// on 点 gives hour 3 and minute 15.
				String[] array = number.split("点");
				int h = SoltaviaUtils.parseIntOrDefault(array[0], 0);
				int m = SoltaviaUtils.parseIntOrDefault(array[1], 0);
				when.set(Calendar.HOUR_OF_DAY, h);
				when.set(Calendar.MINUTE, m);
				timeFound = true;
			} else if (word.getText().equals("$点半") || word.getText().equals("$$点半")) {
				// 三点半 becomes 3点半, so removing 点半 leaves hour 3, and the minute is set to 30.
				number = number.replace("点半", "");
				int hour = SoltaviaUtils.parseIntOrDefault(number, 0);
				when.set(Calendar.HOUR_OF_DAY, hour);
				when.set(Calendar.MINUTE, 30);
				timeFound = true;
			} else if (word.getText().equals("$分钟后")
					|| word.getText().equals("$$分钟后")
					|| word.getText().equals("$$$分钟后")
					|| word.getText().equals("$分钟以后")
					|| word.getText().equals("$$分钟以后")
					|| word.getText().equals("$$$分钟以后")) {
				number = number.replace("分钟", "").replace("以", "")
						.replace("后", "");
				int n = SoltaviaUtils.parseIntOrDefault(number, 0);
				// Minutes and hours are added to the running time, so Calendar.add carries them
				// into the next hour or day.
				when.add(Calendar.MINUTE, n);
				timeFound = true;
			} else if (word.getText().equals("$小时后")
					|| word.getText().equals("$$小时后")
					|| word.getText().equals("$小时以后")
					|| word.getText().equals("$$小时以后")) {
				number = number.replace("小时", "").replace("以", "")
						.replace("后", "");
				int n = SoltaviaUtils.parseIntOrDefault(number, 0);
				when.add(Calendar.HOUR_OF_DAY, n);
				timeFound = true;
			} else if (word.getText().equals("夜里$点")
					|| word.getText().equals("夜里$$点")) {
				// Unlike 晚上$点, the hour after 夜里 is used without adding 12.
				number = number.replace("夜里", "").replace("点", "");
				int hour = SoltaviaUtils.parseIntOrDefault(number, 0);
				when.set(Calendar.HOUR_OF_DAY, hour);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("晚上$点")
					|| word.getText().equals("晚上$$点")) {
				number = number.replace("晚上", "").replace("点", "");
				int hour = SoltaviaUtils.parseIntOrDefault(number, 0);
				// 晚上八点 reads 8 and becomes 20; hours of 12 and above are kept as they are.
				if (hour < 12) {
					hour += 12;
				}
				when.set(Calendar.HOUR_OF_DAY, hour);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("早上$点")
					|| word.getText().equals("早上$$点")) {
				number = number.replace("早上", "").replace("点", "");
				int hour = SoltaviaUtils.parseIntOrDefault(number, 0);
				when.set(Calendar.HOUR_OF_DAY, hour);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("下午$点")
					|| word.getText().equals("下午$$点")) {
				number = number.replace("下午", "").replace("点", "");
				int hour = SoltaviaUtils.parseIntOrDefault(number, 0);
				// 下午三点 reads 3 and becomes 15, in the same way as the 晚上 rule.
				if (hour < 12) {
					hour += 12;
				}
				when.set(Calendar.HOUR_OF_DAY, hour);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			} else if (word.getText().equals("上午$点")
					|| word.getText().equals("上午$$点")) {
				number = number.replace("上午", "").replace("点", "");
				int hour = SoltaviaUtils.parseIntOrDefault(number, 0);
				when.set(Calendar.HOUR_OF_DAY, hour);
				when.set(Calendar.MINUTE, 0);
				timeFound = true;
			}
		}
		return when;
	}

	/**
	 * 分词
	 * 
	 * @param activity
	 * @param text
	 *            文本
	 * @return 分词的结果
	 */
	public static ArrayList<SearchResult> segment(Activity activity, String text) {
		// The dictionary is loaded only on the first call. It is assigned before loading, so a
		// failed read is not retried on later calls.
		if (dictionary == null) {
			dictionary = new Dictionary();

			InputStream in = null;
			try {
				in = activity.getAssets().open("dic.txt");
				// Every asset word gets rank 0, which is the rank getTimeText and collectTimes
				// filter on.
				dictionary.loadStream(in, 0);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// A new Segmenter is made for each call because it keeps the text and the dictionary in
		// fields.
		Searcher searcher = new Segmenter();
		int count = text.length();
		long s = System.currentTimeMillis();
		ArrayList<SearchResult> ret = searcher.search(text, dictionary);
		long e = System.currentTimeMillis();
		System.out.println(text);
		System.out.println("用时：" + (e - s) + " 字符数：" + count);

		return ret;
	}
}
