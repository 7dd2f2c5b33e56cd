/*
 * Shows a date picker seeded from a stored text date and writes the chosen date back into the
 * given field in the same yyyy-MM-dd pattern. One format object serves both the initial parse and
 * the listener.
 */
package com.la.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that writes "yyyy-MM-dd" into an EditText.
 */
public class DateTimePickDialogUtil {

	private Context context;
	private String initDate;

	public DateTimePickDialogUtil(Context context, String initDate) {
		this.context = context;
		this.initDate = initDate;
	}

	/**
	 * Opens at initDate (today if it does not parse).
	 */
	public void dateTimePicKDialog(final EditText inputDate) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			// A null or malformed initDate throws here and is caught, leaving the calendar at the
			// current date.
			calendar.setTime(format.parse(initDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				// The month is 0-based in both DatePicker and Calendar, so it passes through
				// unchanged; the format prints it 1-based with two digits.
				picked.set(year, month, day);
				inputDate.setText(format.format(picked.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
