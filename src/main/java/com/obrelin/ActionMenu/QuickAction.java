package com.obrelin.ActionMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollavan.R;

/**
 * Popup menu shown under an anchor view, one row a titled ActionItem; a tap reports the item's
 * position and action id, then closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final ViewGroup tracks;
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/**
	 * Only the vertical layout exists, so the orientation is not read.
	 */
	public QuickAction(Context context, int orientation) {
		// All rows are inflated with this inflater, so they take their theme from the given
		// context.
		inflater = LayoutInflater.from(context);
		// No parent yet, because the PopupWindow becomes the host of this view.
		View root = inflater.inflate(R.layout.popup_vertical, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		// The last argument makes the popup focusable, so it takes key input such as back while it
		// is shown.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The field is read at dismiss time, so setOnDismissListener may be called before or after
		// show.
		window.setOnDismissListener(() -> {
			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
		});
	}

	/**
	 * The flag is what callers pass for a sticky item; every item here closes the popup.
	 */
	public void addActionItem(ActionItem action, boolean sticky) {
		// The index the row will get, read before addView: the first item reports 0, the next 1,
		// and so on.
		final int pos = tracks.getChildCount();
		// Captured now, so a later setActionId on the item does not change what this row reports.
		final int actionId = action.getActionId();
		// Inflating against tracks without attaching gives the row that parent's layout params; it
		// is added below.
		View row = inflater.inflate(R.layout.action_item_vertical, tracks, false);
		((TextView) row.findViewById(R.id.tv_title)).setText(action.getTitle());
		row.setOnClickListener(v -> {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(QuickAction.this, pos, actionId);
			}
			// The click listener runs while the popup is still showing; the dismiss listener fires
			// after it.
			window.dismiss();
		});
		tracks.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/**
	 * Shows the popup below the anchor; the second argument is not needed for that.
	 */
	public void show(View anchor, int position) {
		window.showAsDropDown(anchor);
	}
}
