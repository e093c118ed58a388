/*
 * Shows a dialog item with a label and a check box: findViews looks both up by id, then setObject
 * copies a MultiChoiceItem's text and checked state into them, so findViews has to run before
 * setObject.
 */
package tornevik.dialog.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevik.resources.AppResources;
import tornevik.dialog.item.MultiChoiceItem;
import tornevik.widget.item.DialogItem;
import tornevik.widget.itemview.ItemView;

public class DropdownDialogMultiChoiceItemView extends LinearLayout implements ItemView {
	protected TextView textView;
	private CheckBox checkBox;

	public DropdownDialogMultiChoiceItemView(Context context) {
		this(context, null);
	}

	public DropdownDialogMultiChoiceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void findViews() {
		textView = (TextView) findViewById(AppResources.Id.hw_text);
		// The check box is looked up under the radio id, so the layout must give its CheckBox that
		// id.
		checkBox = (CheckBox) findViewById(AppResources.Id.hw_radio);
	}
	
	/**
	 * Has no null check, unlike setTextView, so it throws if findViews has not found the check
	 * box.
	 */
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}
	
	public void setTextView(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	@Override
	public void setObject(DialogItem obj) {
		MultiChoiceItem item = (MultiChoiceItem)obj;
		setTextView(item.text);
		setChecked(item.isChecked());
	}

	@Override
	public void setSubTextSingleLine(boolean singleLine) {
		// This item has no subtext.
	}

}
