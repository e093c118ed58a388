package tornevik.widget.FooterBar;

import android.view.View;

public interface b {

    /** Told of a click on an enabled FooterBarMenu item. */
    interface a_2 {
        void a(View view, int itemId);
    }
}
