/*
 * Blurs a copy of a bitmap with three rounds of a sliding-window box blur, each round averaging
 * along rows and then along columns. boxBlur writes its result transposed, so the second call of a
 * round reads the former columns as rows and transposes the image back. The arrays pixels and
 * buffer take turns as input and output, and pixels ends each round in the original orientation.
 */
package com.imaging.effects;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: three box-blur passes each way, which come close to a Gaussian blur.
 */
public class CornerRounder {

	/**
	 * A new blurred bitmap of the same size. A radius under 1 gives an unchanged copy.
	 */
	public static Bitmap apply(Bitmap source, int radius) {
		Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return out;
		}
		int w = out.getWidth();
		int h = out.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		out.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, w, h, radius);
			boxBlur(buffer, pixels, h, w, radius);
		}
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Averages each row of in over a window of 2 * radius + 1 pixels, edges repeated, and writes
	 * the result transposed into out, so that a second call blurs the columns.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
		int window = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + clamp(i, w)];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				// The sums are divided only when written, and integer division truncates. The
				// window then slides one pixel by adding the entry at x + radius + 1 and dropping
				// the one at x - radius, with clamped indices repeating the edge pixels. For
				// radius 1 and a row 0, 90, 0, every output is 30.
				out[x * h + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				int add = in[row + clamp(x + radius + 1, w)];
				int drop = in[row + clamp(x - radius, w)];
				a += (add >>> 24) - (drop >>> 24);
				r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
				b += (add & 0xff) - (drop & 0xff);
			}
		}
	}

	private static int clamp(int i, int size) {
		return Math.max(0, Math.min(size - 1, i));
	}
}
