/*
 * A DialogItem that holds a single text string in a public field.
 */
package tornevik.dialog.item;

import tornevik.widget.item.DialogItem;

public class TextItem extends DialogItem {
    public String text;

    public TextItem(String text) {
        this.text = text;
    }
}
