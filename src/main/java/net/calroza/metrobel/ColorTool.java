/*
 * Tests whether two packed colors are within a per-channel tolerance; for example, with tolerance
 * 10 a red of 100 matches 110 but not 111.
 */
package net.calroza.metrobel;

import android.graphics.Color;

public class ColorTool {

    public boolean closeMatch(int color1, int color2, int tolerance) {
        // Alpha is never compared, only red, green and blue, each inclusive of the tolerance.
        if (Math.abs(Color.red(color1) - Color.red(color2)) > tolerance) return false;
        if (Math.abs(Color.green(color1) - Color.green(color2)) > tolerance) return false;
        if (Math.abs(Color.blue(color1) - Color.blue(color2)) > tolerance) return false;
        return true;
    }
}
