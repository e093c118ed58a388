/*
 * A DialogItem that holds only a layout id, set at construction.
 */
package tornevik.dialog.item;

import tornevik.widget.item.DialogItem;

public class CustomItem extends DialogItem {
    public int layoutId;

    public CustomItem(int layoutId) {
        this.layoutId = layoutId;
    }
}
