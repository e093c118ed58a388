/*
 * Runs two preference widgets inside a real PreferenceActivity and checks what they write to the
 * activity's SharedPreferences. show puts one preference with key k on a fresh screen, lets the
 * list bind, and returns the row built for position 0; it also keeps list for later clicks. prefs
 * reads the store the preference manager writes to. rows and checked read the latest dialog, which
 * is the action sheet a multi-select preference opens.
 */
package tornevik.preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    public static class Prefs extends PreferenceActivity {
    }

    private final Prefs activity = Robolectric.buildActivity(Prefs.class).setup().get();
    private ListView list;

    private View show(Preference p) {
        p.setKey("k");
        p.setTitle("Title");
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        screen.addPreference(p);
        activity.setPreferenceScreen(screen);
        // setPreferenceScreen binds the list through a posted message, so the looper must run
        // before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.getListView();
        // A null convertView makes the adapter build a new row. Later getView calls pass this same
        // row back as a recycled view.
        return list.getAdapter().getView(0, null, list);
    }

    private SharedPreferences prefs() {
        return activity.getPreferenceManager().getSharedPreferences();
    }

    private ViewGroup rows() {
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.hw_action_sheet_items);
    }

    private boolean checked(int row) {
        return ((CompoundButton) rows().getChildAt(row).findViewById(R.id.hw_radio)).isChecked();
    }

    @Test
    public void switchStoresAndRejectedChangeFlipsBack() {
        HWSwitchPreference p = new HWSwitchPreference(activity, null);
        View row = show(p);
        assertEquals("Title", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        Switch sw = (Switch) row.findViewById(R.id.switchWidget);
        // The switch must sit inside the standard widget frame of the row.
        assertSame(row.findViewById(android.R.id.widget_frame), sw.getParent());
        // Clicking an unset switch turns it on, and the preference stores true under k.
        sw.performClick();
        assertTrue(prefs().getBoolean("k", false));
        // the row recycled for another switch leaves this one's value alone
        new HWSwitchPreference(activity, null).getView(row, list);
        assertFalse(sw.isChecked());
        assertTrue(prefs().getBoolean("k", false));
        // Binding p to the row again hands the switch back to p before the rejection case.
        p.getView(row, list);

        // A change listener that returns false vetoes the change. The clicked switch must end
        // checked again, and the stored true stays.
        p.setOnPreferenceChangeListener((pref, value) -> false);
        sw.performClick();
        assertTrue(sw.isChecked());
        assertTrue(prefs().getBoolean("k", false));
    }

    @Test
    public void multiSelectOpensSheetAndStoresConfirmedSet() {
        ActionMultiSelectListPreference p = new ActionMultiSelectListPreference(activity, null);
        p.setEntries(new CharSequence[] {"A", "B"});
        p.setEntryValues(new CharSequence[] {"a", "b"});
        View row = show(p);
        // The values are set after the row is bound. The sheet opened on the click below still
        // shows them, so it reads the values when it opens.
        p.setValues(new HashSet<>(Arrays.asList("a")));
        // A click on the row opens the sheet with one row per entry, in entries order: a is on and
        // b is off.
        list.performItemClick(row, 0, 0);
        assertTrue(checked(0));
        assertFalse(checked(1));
        // Ticking b and pressing the sheet's button commits both values to SharedPreferences as a
        // set.
        rows().getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hw_action_sheet_button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), prefs().getStringSet("k", null));
        // the closed sheet lets the next tap open a new one, from the stored set
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(row, 0, 0);
        // The reopened sheet starts from the stored set, so b is now checked.
        assertTrue(checked(1));

        // A preference with no entries throws IllegalStateException on a click instead of opening
        // a sheet.
        View bare = show(new ActionMultiSelectListPreference(activity, null));
        assertThrows(IllegalStateException.class, () -> list.performItemClick(bare, 0, 0));
    }
}
