package com.u3d.plugins.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * A dialog whose layout is the whole dialog (no title, clear window), turned by rotation * 90
 * degrees.
 */
public class BaseDialogFragment extends DialogFragment {
    protected int mRotation;
    private FragmentManager mManager;

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public void readlyShow(FragmentManager manager, int rotation) {
        mManager = manager;
        mRotation = rotation;
        // Tagged with the class name, so each dialog type has one tag.
        show(manager, getClass().getSimpleName());
    }

    /**
     * Shows the dialog again once it has been dismissed; does nothing while it is shown.
     */
    public void show() {
        // getFragmentManager is null once the dismissed fragment is detached; before the first
        // readlyShow nothing happens.
        if (mManager != null && getFragmentManager() == null) {
            readlyShow(mManager, mRotation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme for this style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A clear window background, so only the layout's own background shows.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
