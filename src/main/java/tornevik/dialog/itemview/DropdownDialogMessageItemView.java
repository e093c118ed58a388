/*
 * Shows a dialog item made of one text line: findViews looks up the text view by id, and setObject
 * copies a MessageItem's text into it.
 */
package tornevik.dialog.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevik.resources.AppResources;
import tornevik.dialog.item.MessageItem;
import tornevik.widget.item.DialogItem;
import tornevik.widget.itemview.ItemView;

public class DropdownDialogMessageItemView extends LinearLayout implements ItemView {
	protected TextView textView;

	public DropdownDialogMessageItemView(Context context) {
		this(context, null);
	}

	public DropdownDialogMessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void findViews() {
		textView = (TextView) findViewById(AppResources.Id.hw_text);
	}
	
	/**
	 * Does nothing while textView is null, for example before findViews has run or when the layout
	 * has no view with that id.
	 */
	public void setTextView(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	@Override
	public void setObject(DialogItem obj) {
		MessageItem item = (MessageItem)obj;
		setTextView(item.text);
	}

	@Override
	public void setSubTextSingleLine(boolean singleLine) {
		// This item has no subtext.
	}
}
