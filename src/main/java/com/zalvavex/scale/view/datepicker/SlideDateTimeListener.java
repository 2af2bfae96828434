package com.zalvavex.scale.view.datepicker;

import java.util.Date;

/**
 * Hears the outcome of a SlideDateTimePicker.
 */
public abstract class SlideDateTimeListener {

	/** The user confirmed this date and time. */
	public abstract void onDateTimeSet(Date date);

	/** The user left the picker without choosing; does nothing unless overridden. */
	public void onDateTimeCancel() {
	}
}
