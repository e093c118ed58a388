/*
 * Plain data for one two-line row: its text and subtext, optional views for each side, and the tag
 * key.
 */
package tornevik.widget.item;

import android.view.View;

/**
 * Item of WidgetText2ItemView. tagKey is a resource id: under it a widget and the frame that
 * holds it are tagged with each other.
 */
public class TextItemModel extends DialogItem {
    public String text;
    public String subtext;
    public View leftView;
    public View rightView;
    public int tagKey;
}
