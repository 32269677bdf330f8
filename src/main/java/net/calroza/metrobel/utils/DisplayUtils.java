package net.calroza.metrobel.utils;

import android.util.DisplayMetrics;

public class DisplayUtils {

    // This method converts dp unit to equivalent pixels, depending on device density.
    public static int dpToPixels(int dp, DisplayMetrics displayMetrics) {
        // The 0.5 rounds positive results to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

}
