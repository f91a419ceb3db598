package hu.raldavo.meteora;

/**
 * One row of a ClickActionPopup: an icon (0 for none), a label (null for none) and a value.
 */
public class ClickActionItem {
	int actionId;
	String label;
	String value;
	int iconResId;

	public ClickActionItem(int actionId, String label, String value, int iconResId) {
		this.actionId = actionId;
		this.label = label;
		this.value = value;
		this.iconResId = iconResId;
	}
}
