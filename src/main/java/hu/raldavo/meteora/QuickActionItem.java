package hu.raldavo.meteora;

/**
 * One row of a QuickActionPopup: an icon (0 for none), a bold title and a text. A null or empty
 * title or text is not shown.
 */
public class QuickActionItem {
	int actionId;
	String title;
	String text;
	int iconResId;

	public QuickActionItem(int actionId, String title, String text, int iconResId) {
		this.actionId = actionId;
		this.title = title;
		this.text = text;
		this.iconResId = iconResId;
	}
}
