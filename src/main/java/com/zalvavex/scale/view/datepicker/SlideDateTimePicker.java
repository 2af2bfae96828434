/*
 * Builder collects the options and build copies them into a picker whose fields are final. show()
 * hands that picker to a new DialogFragmentImpl through a plain field and shows the fragment with
 * the FragmentManager. The fragment fills a DatePicker and a TimePicker from the initial date. On
 * OK it reads them back into one Date, capped at maxDate, for the listener. The cancel button, or
 * cancelling the dialog, reports onDateTimeCancel.
 */
package com.zalvavex.scale.view.datepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker shown as a dialog: a DatePicker above a TimePicker, OK and cancel.
 * Built with a Builder, e.g.
 * new SlideDateTimePicker.Builder(fm).setListener(l).setInitialDate(d).build().show().
 */
public class SlideDateTimePicker {

	private static final String TAG = "SlideDateTimePicker";

	private final FragmentManager fragmentManager;
	private final SlideDateTimeListener listener;
	private final Date initialDate;
	private final Date maxDate;
	private final boolean is24HourTime;

	private SlideDateTimePicker(Builder builder) {
		fragmentManager = builder.fragmentManager;
		listener = builder.listener;
		// A null initial date becomes the moment build() runs, so the dialog never reads a null
		// date.
		initialDate = builder.initialDate != null ? builder.initialDate : new Date();
		maxDate = builder.maxDate;
		is24HourTime = builder.is24HourTime;
	}

	public void show() {
		// The listener is checked here, once, so the dialog's button handlers can call it without
		// testing for null.
		if (listener == null) {
			throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
		}
		DialogFragmentImpl dialog = new DialogFragmentImpl();
		// The picker travels only in this field and not in the fragment's arguments, so a fragment
		// the system recreates has it null.
		dialog.picker = this;
		dialog.show(fragmentManager, TAG);
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private SlideDateTimeListener listener;
		private Date initialDate;
		private Date maxDate;
		private boolean is24HourTime;

		public Builder(FragmentManager fm) {
			fragmentManager = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public Builder setMaxDate(Date maxDate) {
			this.maxDate = maxDate;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			this.is24HourTime = is24HourTime;
			return this;
		}

		public SlideDateTimePicker build() {
			return new SlideDateTimePicker(this);
		}
	}

	/**
	 * The dialog itself. It holds no state of its own, so after being recreated by the system
	 * (picker is null then) it closes.
	 */
	public static class DialogFragmentImpl extends DialogFragment {
		SlideDateTimePicker picker;
		private DatePicker datePicker;
		private TimePicker timePicker;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A null picker means the fragment was recreated. Turning off showsDialog before
			// dismissing keeps onCreateDialog from running, and that method would dereference the
			// null picker.
			if (picker == null) {
				setShowsDialog(false);
				dismissAllowingStateLoss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar calendar = Calendar.getInstance();
			// The Calendar uses the default time zone and locale, so the fields below are local
			// time.
			calendar.setTime(picker.initialDate);

			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			datePicker = new DatePicker(getActivity());
			if (picker.maxDate != null) {
				// Only the date picker is limited; the time picker has no bound, so a time past
				// the maximum on the last allowed day is caught in selectedDate.
				datePicker.setMaxDate(picker.maxDate.getTime());
			}
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			timePicker = new TimePicker(getActivity());
			timePicker.setIs24HourView(picker.is24HourTime);
			// HOUR_OF_DAY gives 0 to 23 whether the picker shows 12 or 24 hours.
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			layout.addView(datePicker);
			layout.addView(timePicker);

			return new AlertDialog.Builder(getActivity()).setView(layout)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK reports the date the two pickers show.
							picker.listener.onDateTimeSet(selectedDate());
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cancel button calls the listener directly; onCancel below covers
							// cancelling the dialog by other means.
							picker.listener.onDateTimeCancel();
						}
					}).create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// A recreated fragment has no picker and thus no listener to tell.
			if (picker != null) {
				picker.listener.onDateTimeCancel();
			}
		}

		/** The picked date and time; a date past the maximum is held to the maximum. */
		private Date selectedDate() {
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes the seconds and milliseconds that set() leaves untouched. A pick of
			// 10:30 thus yields exactly 10:30:00.000.
			calendar.clear();
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			Date date = calendar.getTime();
			// If maxDate is noon and 18:00 of that day is picked, the maxDate object itself is
			// returned, not a copy.
			if (picker.maxDate != null && date.after(picker.maxDate)) {
				return picker.maxDate;
			}
			return date;
		}
	}
}
