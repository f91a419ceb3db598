package hu.raldavo.meteora;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup shown over an anchor view: a title, an optional subtitle and the added rows, laid out
 * in the given orientation (LinearLayout.VERTICAL is 1). A touch outside or Back closes it. A
 * tap on a row goes to the listener with the row's position and action id. Rows with action id
 * ACTION_ID_LINK ("További információk: <address>") show their address as a web link.
 */
public class QuickActionPopup {
	static final int ACTION_ID_LINK = 3333;

	public interface OnActionItemClickListener {
		void onItemClick(QuickActionPopup source, int pos, int actionId);
	}

	private LayoutInflater inflater;
	private PopupWindow window;
	private LinearLayout track;
	private int itemCount = 0;
	private OnActionItemClickListener listener = null;

	public QuickActionPopup(Context context) {
		this(context, LinearLayout.VERTICAL, null, null);
	}

	public QuickActionPopup(Context context, int orientation, String title, String subtitle) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.quickaction_popup, null);

		setTextOrHide((TextView) root.findViewById(R.id.qa_title), title);
		setTextOrHide((TextView) root.findViewById(R.id.qa_subtitle), subtitle);

		track = (LinearLayout) root.findViewById(R.id.qa_tracks);
		track.setOrientation(orientation);

		window = new PopupWindow(root, (int) context.getResources().getDimension(R.dimen.quickaction_popup_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addActionItem(QuickActionItem item) {
		View row = inflater.inflate(R.layout.quickaction_item, track, false);

		ImageView icon = (ImageView) row.findViewById(R.id.qa_item_icon);
		if (item.iconResId != 0) {
			icon.setImageResource(item.iconResId);
		} else {
			icon.setVisibility(View.GONE);
		}
		setTextOrHide((TextView) row.findViewById(R.id.qa_item_title), item.title);
		TextView text = (TextView) row.findViewById(R.id.qa_item_text);
		setTextOrHide(text, item.text);
		if (item.actionId == ACTION_ID_LINK) {
			Linkify.addLinks(text, Linkify.WEB_URLS);
		}

		final int pos = itemCount++;
		final int actionId = item.actionId;
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickActionPopup.this, pos, actionId);
				}
			}
		});
		track.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}

	private static void setTextOrHide(TextView tv, String s) {
		if (s == null || s.length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(s);
		}
	}
}
