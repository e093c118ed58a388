/*
 * Lets the user pick several values of a multi-select list preference from an action sheet. A
 * click opens the sheet unless one is already showing; showDialog reads the entries, entry values
 * and stored set, marks the stored values as checked and shows the sheet. Confirming rebuilds
 * selectedValues from the checked rows and calls onDialogClosed(true), which saves them if the
 * change listener agrees. Dismissal clears the sheet reference so a later click can open it again.
 */
package tornevik.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.tornevik.resources.AppResources;

import tornevik.widget.ActionSheet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link MultiSelectListPreference} that displays its entries in an action
 * sheet and allows multiple selections.
 * <p>
 * The {@link #setEntryValues(CharSequence[]) value} of each checked entry is
 * stored. An entries array and an entryValues array are required.
 */
public class ActionMultiSelectListPreference extends MultiSelectListPreference {

	private CharSequence[] entries;
	private CharSequence[] entryValues;
	private Set<String> values = new HashSet<String>();
	private ActionSheet actionSheet;
	/**
	 * True once a confirmation has added or removed at least one value; reset in onDialogClosed.
	 */
	private boolean changed;
	/**
	 * Working copy of the chosen values, seeded from the stored set when the sheet opens and
	 * edited on confirmation.
	 */
	private Set<String> selectedValues = new HashSet<String>();
	private boolean cancelable = true;
	private Context context;

	public ActionMultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Maps each entry value to whether the stored set holds it; for example, entry values x, y, z
	 * with stored {y} give false, true, false.
	 */
	private boolean[] getCheckedStates() {
		CharSequence[] entryValues = getEntryValues();
		final int entryCount = entryValues.length;
		final Set<String> values = getValues();

		boolean[] result = new boolean[entryCount];
		for (int i = 0; i < entryCount; i++) {
			result[i] = values.contains(entryValues[i].toString());
		}
		return result;
	}

	// PreferenceManager.registerOnActivityDestroyListener is hidden, so it is called via reflection.
	void registerActivityDestroyListener(
			PreferenceManager.OnActivityDestroyListener listener) {
		// Looks up the method by name and listener type, makes it accessible and invokes it on
		// this preference's manager with this object as listener; failures are only printed.
		Class<?> myClass = null;
		try {
			myClass = Class.forName(PreferenceManager.class.getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Method myMethod = null;
		try {
			myMethod = myClass.getDeclaredMethod(
					"registerOnActivityDestroyListener",
					PreferenceManager.OnActivityDestroyListener.class);
			if (!myMethod.isAccessible()) {
				myMethod.setAccessible(true);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			myMethod.invoke(getPreferenceManager(),
					ActionMultiSelectListPreference.this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityDestroy() {
		if (actionSheet == null) {
			return;
		}
		actionSheet.dismiss();
		super.onActivityDestroy();
	}

	@Override
	protected void onClick() {
		// actionSheet stays set until the sheet reports its dismissal, so this blocks a second
		// sheet.
		if (actionSheet != null) {
			return;
		}
		showDialog(null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Stores only a confirmed, real change that the change listener accepts; a vetoed change
		// leaves the stored set as it was.
		if (positiveResult && changed) {
			if (callChangeListener(selectedValues)) {
				setValues(selectedValues);
			}
		}
		changed = false;
	}

	@Override
	protected void showDialog(Bundle state) {

		entries = getEntries();
		entryValues = getEntryValues();
		values = getValues();

		if (entries == null || entryValues == null) {
			throw new IllegalStateException(
					"ActionMultiSelectListPreference requires an entries array and an entryValues array.");
		}

		boolean[] checkedItems = getCheckedStates();

		String[] itemnames = new String[entries.length];
		int i = 0;
		for (CharSequence cs : entries)
			itemnames[i++] = cs.toString();

		actionSheet = new ActionSheet(context);
		actionSheet.setCancelable(cancelable);

		actionSheet.setMultiChoiceItems(itemnames, checkedItems,
				new ActionSheet.SelectionListener() {
					
					@Override
					public void onItemClick(int which) {
					}

					@Override
					public void onDismiss(ActionSheet sheet) {
						actionSheet = null;
					}

					@Override
					public void onMultiChoiceConfirmed(boolean[] checkedItems) {
						for (int i = 0; i < checkedItems.length; i++) {
							if (checkedItems[i]) {
								changed |= selectedValues.add(entryValues[i]
										.toString());
							} else
								changed |= selectedValues.remove(entryValues[i]
										.toString());
						}
						onDialogClosed(true);
					}
				},
				new ActionSheet.ActionButton(context.getString(android.R.string.ok),
		                context.getResources().getColor(AppResources.Color.hw_actionsheet_text_color),
		                new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                    }
		                }));
		// Seeding here, before show, makes confirmation compare against the stored set: with
		// stored {a}, entry values a and b, and confirmed rows false, true, a is removed and b
		// added, so changed is true and {b} is saved.
		selectedValues.clear();
		selectedValues.addAll(values);
		actionSheet.show();

		registerActivityDestroyListener(this);
	}
}
