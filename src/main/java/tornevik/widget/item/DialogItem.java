/*
 * Holds the enabled flag, true unless cleared, which addRow reads to decide whether a row takes
 * clicks.
 */
package tornevik.widget.item;

/**
 * An item shown by an ItemView.
 */
public class DialogItem {
    public boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }
}
