/*
 * Builds Android color filters that rotate hue by an angle in degrees. A rotation matrix built
 * from the standard luminance weights is post-concatenated onto a ColorMatrix.
 */
package com.evrenex.effects;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class HueFilter {
	
	/**
	 * Limits x to the range [-m, m]; for example, clamp(200, 180) gives 180.
	 */
	protected static float clamp(float x, float m) {
	    return Math.min(m, Math.max(-m, x));
	}
	 
	public static ColorFilter createHueFilter(float hue) {
		ColorMatrix colorMatrix = new ColorMatrix();
		applyHueRotation(colorMatrix,hue);
		return new ColorMatrixColorFilter(colorMatrix);
	}
	
	public static void applyHueRotation(ColorMatrix input, float hue) {
	    // Angles beyond ±180 degrees are clamped, not wrapped, so 270 acts as 180.
	    hue = clamp(hue, 180f);
	 
	    float radians = hue / 180f * (float)Math.PI;
	 
	    // A zero angle leaves the input matrix unchanged.
	    if (radians != 0f) {
	        float cos = (float)Math.cos(radians);
	        float sin = (float)Math.sin(radians);
	        float[] rotate = new float[] {
	            .213f + cos * .787f - sin * .213f, .715f - cos * .715f - sin * .715f, .072f - cos * .072f + sin * .928f, 0, 0,
	            .213f - cos * .213f + sin * .143f, .715f + cos * .285f + sin * .140f, .072f - cos * .072f - sin * .283f, 0, 0,
	            .213f - cos * .213f - sin * .787f, .715f - cos * .715f + sin * .715f, .072f + cos * .928f + sin * .072f, 0, 0,
	            0, 0, 0, 1, 0,
	            0, 0, 0, 0, 1,
	        };
	        // postConcat applies the rotation after whatever transform the input matrix already
	        // holds.
	        input.postConcat(new ColorMatrix(rotate));
	    }
	}

}
