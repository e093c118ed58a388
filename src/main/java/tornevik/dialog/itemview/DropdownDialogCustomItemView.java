/*
 * Shows a dialog item whose content is any layout: setObject reads the layout resource from a
 * CustomItem, and setCustomView inflates it with the stored context and appends it as a child of
 * this LinearLayout.
 */
package tornevik.dialog.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import tornevik.dialog.item.CustomItem;
import tornevik.widget.item.DialogItem;
import tornevik.widget.itemview.ItemView;

public class DropdownDialogCustomItemView extends LinearLayout implements ItemView {
	View customView;
	Context context;
	
	public DropdownDialogCustomItemView(Context context) {
		this(context, null);
	}

	public DropdownDialogCustomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void findViews() {
		// The custom view is inflated in setCustomView, nothing to look up here.
	}
	
	public View getCustomView() {
		return customView;
	}
	
	/**
	 * Each call inflates a fresh copy and appends it, so earlier children stay and customView
	 * points only to the latest one.
	 */
	public void setCustomView(int resource) {
		customView = LayoutInflater.from(context).inflate(resource, null, false);
		addView(customView);
	}

	@Override
	public void setObject(DialogItem obj) {
		int resource = ((CustomItem)obj).layoutId;
		setCustomView(resource);
	}

	@Override
	public void setSubTextSingleLine(boolean singleLine) {
		// This item has no subtext.
	}

}
