// Stand-in for the EasySnackBar library (com.sun.easysnackbar, which no registry here serves):
// a snackbar whose whole content is a view of the app's, shown through Material's Snackbar.
package com.sun.easysnackbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

public class EasySnackBar {
    private final Snackbar snackbar;

    private EasySnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static View convertToContentView(View parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, (ViewGroup) parent, false);
    }

    /** duration is a Snackbar duration; the stand-in takes no meaning from flag. */
    public static EasySnackBar make(View parent, View contentView, int duration, boolean flag) {
        Snackbar snackbar = Snackbar.make(parent, "", duration);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        layout.getChildAt(0).setVisibility(View.GONE);
        layout.setPadding(0, 0, 0, 0);
        layout.addView(contentView);
        return new EasySnackBar(snackbar);
    }

    public void show() {
        snackbar.show();
    }
}
