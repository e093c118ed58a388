/*
 * A DialogItem with text and a checked flag. The flag is set once in the constructor and can only
 * be read, through isChecked.
 */
package tornevik.dialog.item;

import tornevik.widget.item.DialogItem;

public class SingleChoiceItem extends DialogItem {
    public String text;
    private boolean checked;

    public SingleChoiceItem(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
