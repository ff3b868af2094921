/*
 * Draws a weekday header row above a 6×7 grid of day cells, built once in the constructor. `month`
 * always sits on the 1st of the shown month at midnight. show() fills dates and cells from it and
 * paints the selection, and onDayClick updates the selection and reports it to the listener. Month
 * navigation only moves `month` and calls show(), so a selection persists across months.
 */
package com.zenveria.android.vdj.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月历：星期表头和 6×7 的日期格，点击日期回调；多选时先后两次点击为起止日期
 */
public class CalendarView extends LinearLayout {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Formats the shown month for getYearAndmonth. The fixed locale keeps the digits independent
	 * of the device language.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
	/** 当前显示月份的 1 日 */
	private final Calendar month = Calendar.getInstance();
	/**
	 * Six rows of seven cover any month: a 31-day month whose 1st falls on Saturday reaches the
	 * sixth row.
	 */
	private final TextView[] cells = new TextView[42];
	private final Date[] dates = new Date[42];
	private boolean selectMore;
	private Date selectedStartDate, selectedEndDate, downDate;
	private OnItemClickListener onItemClickListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Row -1 builds the header with weekday names and no click handling. Rows 0 to 5 fill
		// cells.
		for (int row = -1; row < 6; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 12, 0, 12);
				// Zero width with weight 1 gives seven equal columns.
				line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				if (row < 0) {
					cell.setText(WEEK[col]);
				} else {
					final int index = row * 7 + col;
					cells[index] = cell;
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads dates[index] at click time, so it gets the date that show()
							// last put in that cell. The constructor's first show() fills it
							// before any click.
							onDayClick(dates[index]);
						}
					});
				}
			}
			addView(line);
		}
		setCalendarData(new Date());
	}

	private void onDayClick(Date date) {
		downDate = date;
		// Single mode sets start and end to the clicked date. Multi mode starts over on the first
		// click, and on any click after a range is complete, leaving end empty.
		if (!selectMore || selectedStartDate == null || selectedEndDate != null) {
			selectedStartDate = date;
			selectedEndDate = selectMore ? null : date;
		} else if (date.before(selectedStartDate)) {
			// A second click earlier than the start swaps the two, so start never comes after end.
			selectedEndDate = selectedStartDate;
			selectedStartDate = date;
		} else {
			selectedEndDate = date;
		}
		show();
		// Fires only once a range is complete. In multi mode, clicking day 5 fires nothing, and
		// then clicking day 9 reports 5, 9 and 9.
		if (onItemClickListener != null && selectedEndDate != null) {
			onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
		}
	}

	/** 填充当前月份的日期格，本月之外的日期显示为灰色，选中的日期为蓝底 */
	private void show() {
		Calendar day = (Calendar) month.clone();
		// DAY_OF_WEEK counts Sunday as 1, so this steps back to the Sunday on or before the 1st: a
		// 1st on Wednesday (4) moves back 3 days, and a 1st on Sunday does not move.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < 42; i++) {
			dates[i] = day.getTime();
			cells[i].setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			// An inclusive range. Grid dates come from the midnight `month`, and selections come
			// from dates[], so equal days compare exactly.
			boolean selected = selectedStartDate != null && !dates[i].before(selectedStartDate)
					&& !dates[i].after(selectedEndDate == null ? selectedStartDate : selectedEndDate);
			cells[i].setBackgroundColor(selected ? Color.parseColor("#1E88E5") : Color.TRANSPARENT);
			cells[i].setTextColor(selected ? Color.WHITE
					: day.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? Color.BLACK : Color.GRAY);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public void setSelectMore(boolean selectMore) {
		// Neither clears the current selection nor redraws, so a half-made range carries into the
		// new mode.
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/** 显示 date 所在的月份 */
	public void setCalendarData(Date date) {
		// Snapping to the 1st at midnight means the later ±1 month steps never clamp a day such as
		// the 31st, and the grid dates stay at midnight.
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		show();
	}

	/** yyyy-MM */
	public String getYearAndmonth() {
		return format.format(month.getTime());
	}

	public String clickLeftMonth() {
		// Returns the new month as "yyyy-MM" so the caller can update its title.
		month.add(Calendar.MONTH, -1);
		show();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		show();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		/**
		 * Start and end are in order, and downDate is the cell that was clicked last.
		 */
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}
}
