/*
 * Static helpers that colour an activity's bars, record the screen height, set a view's margins
 * and give a TextView the app font. Two static caches are shared by all callers: the height, which
 * stays 0 until setDeviceHeight runs, and the typeface, which is loaded from the first caller's
 * assets and reused after that.
 */
package com.valviro.ayatolkorsi.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valviro.ayatolkorsi.R;

public class Utils {
    /**
     * Callers of getDeviceHeight before setDeviceHeight get 0.
     */
    private static int deviceHeight;
    private static Typeface font;

    /**
     * The status bar takes the action bar's colour, and a support action bar, where the window has
     * one, the action bar background.
     */
    public static void designeActionBar(AppCompatActivity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.actionbar));
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar));
        }
    }

    public static void setDeviceHeight(Activity activity) {
        // Taken from heightPixels when called; later rotation or resizing does not update it.
        deviceHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDeviceHeight() {
        return deviceHeight;
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
        // Changing the params object in place does not schedule a layout by itself, so a new
        // layout is requested.
        view.requestLayout();
    }

    public static void setFont(Context context, TextView textView) {
        // Loaded once: every row calls this.
        if (font == null) {
            // The file must exist under assets/fonts; createFromAsset fails for a missing asset.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/app.ttf");
        }
        textView.setTypeface(font);
    }
}
