/*
 * The left picker shows the days from initChoices. The right picker's choices follow it through
 * showSlots, which switches between firstDaySlots and SLOTS. Both arrays are fixed when the dialog
 * is built, so a dialog left open keeps the choices of that moment. The listener is optional, and
 * confirm always dismisses.
 */
package com.bralatro.user.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.bralatro.user.R;
import com.bralatro.user.listener.PopItemClickListener;
import com.bralatro.user.util.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks an appointment day and time slot, with the choices of the booking screen: from 18:00 the
 * days start tomorrow, and on the first day only the slots still ahead are offered. On confirm the
 * listener gets "yyyy-MM-dd (EEE) HH:mm-HH:mm" and the day's index.
 */
public class WheelDialog extends Dialog {
	private static final String[] SLOTS = { "09:00-12:00", "12:00-15:00", "15:00-18:00" };

	private NumberPicker wheelview_left, wheelview_right;
	private String[] days;
	private String[] firstDaySlots;
	private PopItemClickListener listener;

	public WheelDialog(Context context) {
		super(context, R.style.CustomStyleDialog);
		setContentView(R.layout.wheeldialog);
		wheelview_left = (NumberPicker) findViewById(R.id.wheelview_left);
		wheelview_right = (NumberPicker) findViewById(R.id.wheelview_right);
		initChoices();
		wheelview_left.setMinValue(0);
		wheelview_left.setMaxValue(days.length - 1);
		wheelview_left.setDisplayedValues(days);
		wheelview_left.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showSlots(newVal);
			}
		});
		// Fills the right picker for day 0 before the user touches anything.
		showSlots(0);
		((Button) findViewById(R.id.btn_sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int day = wheelview_left.getValue();
				if (listener != null) {
					// The right value indexes the slot list of the chosen day, so it matches what
					// was shown. At 13:00, day 0 with value 0 means 12:00-15:00.
					listener.onPopItemClick(days[day] + " " + slotsOf(day)[wheelview_right.getValue()], day);
				}
				dismiss();
			}
		});
	}

	private void initChoices() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// From 18:00 all of today's slots are past, so day 0 becomes tomorrow.
		if (hour >= 18) {
			now.add(Calendar.DAY_OF_MONTH, 1);
		}
		List<Date> dates = AndroidUtils.dateToWeek(now.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd (EEE)");
		List<String> dayList = new ArrayList<String>();
		for (Date date : dates) {
			dayList.add(sdf.format(date));
		}
		days = dayList.toArray(new String[dayList.size()]);
		// Before 12 gives 0, 12 to 14 gives 1, 15 to 17 gives 2, and 18 or later gives 0 because
		// day 0 is then tomorrow. At 16:30 the first day offers only 15:00-18:00.
		int firstSlot = (hour < 12 || hour >= 18) ? 0 : (hour < 15 ? 1 : 2);
		firstDaySlots = new String[SLOTS.length - firstSlot];
		System.arraycopy(SLOTS, firstSlot, firstDaySlots, 0, firstDaySlots.length);
	}

	private String[] slotsOf(int day) {
		return day == 0 ? firstDaySlots : SLOTS;
	}

	private void showSlots(int day) {
		String[] slots = slotsOf(day);
		// Clearing the shown values first lets the range grow, for example from one slot to three,
		// without the shorter old array being read past its end.
		wheelview_right.setDisplayedValues(null);
		wheelview_right.setMinValue(0);
		wheelview_right.setMaxValue(slots.length - 1);
		wheelview_right.setDisplayedValues(slots);
		// Goes back to the first slot after every day change.
		wheelview_right.setValue(0);
	}

	public void setListener(PopItemClickListener listener) {
		this.listener = listener;
	}
}
