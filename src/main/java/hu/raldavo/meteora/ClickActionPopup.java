/*
 * Builds a PopupWindow from the clickaction_popup layout in the constructor and fills its header;
 * callers then append rows to its track container with addActionItem, call show, and may close it
 * with dismiss.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup for one six-hour slot of the meteogram, shown over the tapped slot: a header with the
 * day name in its colour, the date (MM.dd) and the time range, then the added rows. A touch
 * outside or Back closes it.
 */
public class ClickActionPopup {
	private LayoutInflater inflater;
	private PopupWindow window;
	private LinearLayout track;

	public ClickActionPopup(Context context, String dayName, int dayNameColor, String dateSub, String timesText) {
		// Kept because addActionItem inflates each row with it.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.clickaction_popup, null);

		TextView day = (TextView) root.findViewById(R.id.ca_dayname);
		day.setText(dayName);
		day.setTextColor(dayNameColor);
		((TextView) root.findViewById(R.id.ca_date)).setText(dateSub);
		((TextView) root.findViewById(R.id.ca_times)).setText(timesText);

		track = (LinearLayout) root.findViewById(R.id.ca_tracks);

		// The true argument makes the window focusable; together with the transparent background
		// below, this lets outside touches and Back dismiss it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addActionItem(ClickActionItem item) {
		// Inflated against track for its layout params but not attached; addView below attaches
		// it.
		View row = inflater.inflate(R.layout.clickaction_item, track, false);

		ImageView icon = (ImageView) row.findViewById(R.id.ca_item_icon);
		// 0 means no icon: the view is hidden rather than left empty, so it takes no space.
		if (item.iconResId != 0) {
			icon.setImageResource(item.iconResId);
		} else {
			icon.setVisibility(View.GONE);
		}
		TextView label = (TextView) row.findViewById(R.id.ca_item_label);
		if (item.label == null) {
			label.setVisibility(View.GONE);
		} else {
			label.setText(item.label);
		}
		((TextView) row.findViewById(R.id.ca_item_value)).setText(item.value);
		track.addView(row);
	}

	public void show(View anchor) {
		// Places the popup below the anchor, its left edge at the anchor's left.
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
