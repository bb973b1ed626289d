/*
 * A preference that saves no value of its own and, after the base click handling, opens
 * CustomDialogActivity.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

public class AlertDialogPreference extends Preference {

	public AlertDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlertDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public boolean isPersistent() {
        // Returning false means clicking this entry writes nothing to SharedPreferences.
        return false;
    }

    @Override
    protected void onClick() {
        super.onClick();
        
        Intent intent = new Intent(getContext(), CustomDialogActivity.class);
        getContext().startActivity(intent);
    }

}
