/*
 * Shows a dialog item with a label and a radio button: findViews looks both up by id, and
 * setObject then copies a SingleChoiceItem's text and checked state into them.
 */
package tornevik.dialog.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tornevik.resources.AppResources;
import tornevik.dialog.item.SingleChoiceItem;
import tornevik.widget.item.DialogItem;
import tornevik.widget.itemview.ItemView;

public class DropdownDialogSingleChoiceItemView extends LinearLayout implements ItemView {
	protected TextView textView;
	private RadioButton radioButton;

	public DropdownDialogSingleChoiceItemView(Context context) {
		this(context, null);
	}

	public DropdownDialogSingleChoiceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void findViews() {
		textView = (TextView) findViewById(AppResources.Id.hw_text);
		radioButton = (RadioButton) findViewById(AppResources.Id.hw_radio);
	}
	
	/**
	 * Depends on findViews having run: with radioButton still null this throws, whereas
	 * setTextView just skips.
	 */
	public void setChecked(boolean checked) {
		radioButton.setChecked(checked);
	}
	
	public void setTextView(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	@Override
	public void setObject(DialogItem obj) {
		// Any DialogItem other than a SingleChoiceItem fails this cast with a ClassCastException.
		SingleChoiceItem item = (SingleChoiceItem)obj;
		setTextView(item.text);
		setChecked(item.isChecked());
	}

	@Override
	public void setSubTextSingleLine(boolean singleLine) {
		// This item has no subtext.
	}

}
