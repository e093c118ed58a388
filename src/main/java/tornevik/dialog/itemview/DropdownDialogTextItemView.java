/*
 * Shows a dialog item with only a text line: findViews looks up the text view by id, and setObject
 * copies a TextItem's text into it.
 */
package tornevik.dialog.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevik.resources.AppResources;
import tornevik.dialog.item.TextItem;
import tornevik.widget.item.DialogItem;
import tornevik.widget.itemview.ItemView;

public class DropdownDialogTextItemView extends LinearLayout implements ItemView {
	protected TextView textView;

	public DropdownDialogTextItemView(Context context) {
		this(context, null);
	}

	public DropdownDialogTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void findViews() {
		textView = (TextView) findViewById(AppResources.Id.hw_text);
	}
	
	/**
	 * Does nothing while textView is null, so text set before findViews runs is dropped, not kept
	 * for later.
	 */
	public void setTextView(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	@Override
	public void setObject(DialogItem obj) {
		// Only a TextItem passes this cast.
		TextItem item = (TextItem)obj;
		setTextView(item.text);
	}

	@Override
	public void setSubTextSingleLine(boolean singleLine) {
		// This item has no subtext.
	}
}
