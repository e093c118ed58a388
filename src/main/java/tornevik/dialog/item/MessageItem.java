/*
 * A DialogItem that holds a single message string in a public field.
 */
package tornevik.dialog.item;

import tornevik.widget.item.DialogItem;

public class MessageItem extends DialogItem {
    public String text;

    public MessageItem(String text) {
        this.text = text;
    }
}
