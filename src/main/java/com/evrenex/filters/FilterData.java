/*
 * Maps each FilterSpec to a freshly built GPUImage filter at its starting values, and builds
 * two-input blends that lay an asset picture over the image. The FILTERS and EFFECTS lists, with
 * their parallel caption arrays, feed the panels. BLENDS, indexed by a blend number, supplies the
 * blend class for overlays and, through textureIndices, for each texture slot.
 */
package com.evrenex.filters;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The filters that the effect editor offers, and the blends that overlay and texture assets are
 * laid on with.
 */
public class FilterData {

	/**
	 * HIGHLIGHT and SHADOW build the same filter class; the spec only decides which of its two
	 * values a panel adjusts.
	 */
	public enum FilterSpec {
		NORMAL, BRIGHTNESS, CONTRAST, SHARPEN, WHITE_BALANCE, SATURATION, HIGHLIGHT, SHADOW, COLOR_BALANCE,
		SEPIA, GRAYSCALE, INVERT, VIGNETTE, MONOCHROME, HUE, GAMMA,
		SKETCH, TOON, EMBOSS, POSTERIZE, PIXELATION, SWIRL, CROSSHATCH, HALFTONE
	}

	/**
	 * The "Filter" panel's list, with FILTER_NAMES its captions in the same order.
	 */
	public static final List<FilterSpec> FILTERS = Arrays.asList(FilterSpec.NORMAL, FilterSpec.SEPIA,
			FilterSpec.GRAYSCALE, FilterSpec.INVERT, FilterSpec.VIGNETTE, FilterSpec.MONOCHROME,
			FilterSpec.HUE, FilterSpec.GAMMA);
	/**
	 * Must keep FILTERS' length and order, eight entries: caption i names FILTERS.get(i).
	 */
	public static final String[] FILTER_NAMES = {"Normal", "Sepia", "Gray", "Invert", "Vignette", "Mono",
			"Hue", "Gamma"};

	/**
	 * The "Effects" panel's list, with EFFECT_NAMES its captions in the same order.
	 */
	public static final List<FilterSpec> EFFECTS = Arrays.asList(FilterSpec.NORMAL, FilterSpec.SKETCH,
			FilterSpec.TOON, FilterSpec.EMBOSS, FilterSpec.POSTERIZE, FilterSpec.PIXELATION,
			FilterSpec.SWIRL, FilterSpec.CROSSHATCH, FilterSpec.HALFTONE);
	/**
	 * Must keep EFFECTS' length and order, nine entries.
	 */
	public static final String[] EFFECT_NAMES = {"Normal", "Sketch", "Toon", "Emboss", "Poster", "Pixel", "Swirl",
			"Hatch", "Halftone"};

	/**
	 * Blends by index: 3 is the overlay blend that overlays use.
	 */
	private static final Class<?>[] BLENDS = {GPUImageNormalBlendFilter.class,
			GPUImageMultiplyBlendFilter.class, GPUImageScreenBlendFilter.class, GPUImageOverlayBlendFilter.class,
			GPUImageSoftLightBlendFilter.class, GPUImageLightenBlendFilter.class, GPUImageDarkenBlendFilter.class,
			GPUImageColorBurnBlendFilter.class, GPUImageColorDodgeBlendFilter.class,
			GPUImageHardLightBlendFilter.class, GPUImageAddBlendFilter.class};

	/**
	 * The blend of each texture slot; slot 0 is the plain image and has none of its own.
	 */
	public static final int[] textureIndices = {0, 1, 4, 3, 2, 9, 1, 4, 5, 6, 3, 1, 4, 2, 7, 8, 1, 4, 3, 9, 10, 6};

	/**
	 * The filter of a spec; adjustments start at their neutral values.
	 */
	public static GPUImageFilter fromSpec(Context context, FilterSpec spec) {
		// Each call returns a new instance, so a filter's later adjustment never reaches another
		// caller's copy.
		switch (spec) {
			case BRIGHTNESS: return new GPUImageBrightnessFilter(0f);
			case CONTRAST: return new GPUImageContrastFilter(1f);
			case SHARPEN: return new GPUImageSharpenFilter(0f);
			// Temperature 5000 and tint 0 are the start; DetailPanel moves the temperature across
			// 2000..8000 around this value.
			case WHITE_BALANCE: return new GPUImageWhiteBalanceFilter(5000f, 0f);
			case SATURATION: return new GPUImageSaturationFilter(1f);
			case HIGHLIGHT:
			// Shadows 0 and highlights 1 are the start, matching DetailPanel's bar at 0 for SHADOW
			// and at 100 for HIGHLIGHT (100 / 100f = 1).
			case SHADOW: return new GPUImageHighlightShadowFilter(0f, 1f);
			case COLOR_BALANCE: return new GPUImageColorBalanceFilter();
			case SEPIA: return new GPUImageSepiaToneFilter();
			case GRAYSCALE: return new GPUImageGrayscaleFilter();
			case INVERT: return new GPUImageColorInvertFilter();
			case VIGNETTE: return new GPUImageVignetteFilter();
			case MONOCHROME: return new GPUImageMonochromeFilter();
			// DetailPanel's onValueChanged has no case for HUE or GAMMA, so these keep the values
			// set here.
			case HUE: return new GPUImageHueFilter(120f);
			case GAMMA: return new GPUImageGammaFilter(1.6f);
			case SKETCH: return new GPUImageSketchFilter();
			case TOON: return new GPUImageToonFilter();
			case EMBOSS: return new GPUImageEmbossFilter();
			// Six colour levels; posterize has no adjustment either.
			case POSTERIZE: return new GPUImagePosterizeFilter(6);
			case PIXELATION: return new GPUImagePixelationFilter();
			case SWIRL: return new GPUImageSwirlFilter();
			case CROSSHATCH: return new GPUImageCrosshatchFilter();
			case HALFTONE: return new GPUImageHalftoneFilter();
			// NORMAL, and any spec without a case, gets the plain pass-through filter.
			default: return new GPUImageFilter();
		}
	}

	/**
	 * The blend of that index, laying the asset's picture over the image. Null when the asset
	 * can't be read.
	 */
	public static GPUImageFilter fromAsset(Context context, String assetPath, int blendIndex) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			// blendIndex must be 0..10. Any other index throws ArrayIndexOutOfBoundsException,
			// which the catch below does not cover. Every BLENDS class is a two-input blend, so
			// the cast holds.
			GPUImageTwoInputFilter blend = (GPUImageTwoInputFilter) BLENDS[blendIndex].getDeclaredConstructor().newInstance();
			// The asset becomes the blend's second input, laid over the image.
			blend.setBitmap(BitmapFactory.decodeStream(in));
			in.close();
			return blend;
		} catch (IOException | ReflectiveOperationException e) {
			e.printStackTrace();
			// Callers get null for an unreadable asset or a failed reflective construction.
			return null;
		}
	}
}
