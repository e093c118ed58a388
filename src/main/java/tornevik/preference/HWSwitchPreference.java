package tornevik.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.tornevik.resources.AppResources;

/**
 * A {@link SwitchPreference} that uses its own preference layout and switch
 * widget.
 * <p>
 * This preference will store a boolean into the SharedPreferences.
 */
public class HWSwitchPreference extends SwitchPreference {

    private final CheckedChangeListener listener = new CheckedChangeListener();


    public HWSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HWSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkableView = view.findViewById(AppResources.Id.switchWidget);
        // Syncs the widget to the stored value; only a Switch gets the listener, and other
        // Checkable widgets only show the state. A recycled row's Switch still holds the listener
        // of the preference it showed before, which is removed first so that syncing fires none.
        if (checkableView != null && checkableView instanceof Checkable) {
                if (checkableView instanceof Switch) {
                    ((Switch) checkableView).setOnCheckedChangeListener(null);
                }
                ((Checkable) checkableView).setChecked(isChecked());

                if (checkableView instanceof Switch) {
                    final Switch switchView = (Switch) checkableView;
                    switchView.setOnCheckedChangeListener(listener);
                }
        }
    }


    @Override
    protected View onCreateView(final ViewGroup parent) {
        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Uses its own row layout instead of the platform preference layout.
            final View layout = inflater.inflate(AppResources.Layout.hw_common_preference, parent, false);

            final ViewGroup widgetFrame = (ViewGroup) layout.findViewById(android.R.id.widget_frame);
            if (widgetFrame != null) {
                // The switch widget goes into widget_frame only when the layout has one.
                inflater.inflate(AppResources.Layout.hw_common_preference_widget_switch, widgetFrame);
            }
            // Empty on and off labels, so the switch shows no text.
            setSwitchTextOn("");
            setSwitchTextOff("");
            return layout;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // If the change listener rejects the value, the switch is flipped back. That flip
            // doesn't reach this listener again: CompoundButton is still reporting the first change.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
                return;
            }

            // Only an accepted value is persisted.
            setChecked(isChecked);
        }
    }

}
