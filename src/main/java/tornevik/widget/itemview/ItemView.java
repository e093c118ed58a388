/*
 * The contract addRow relies on: inflate the row's layout, then call findViews, then call
 * setObject. Any row passed there must implement this interface.
 */
package tornevik.widget.itemview;

import tornevik.widget.item.DialogItem;

/**
 * A row view bound to one DialogItem: findViews looks up the row's child views (after its layout
 * is inflated into it), then setObject shows the item.
 */
public interface ItemView {
    void findViews();

    void setObject(DialogItem item);

    void setSubTextSingleLine(boolean singleLine);
}
