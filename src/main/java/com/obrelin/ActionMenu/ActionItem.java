package com.obrelin.ActionMenu;

/**
 * One entry of a QuickAction menu: its title and the id handed back on a tap.
 */
public class ActionItem {
	/**
	 * Read by QuickAction once, when the item is added; changing it later does not reach that row.
	 */
	private int actionId;
	private String title;

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
