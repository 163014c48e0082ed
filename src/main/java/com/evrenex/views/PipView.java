/*
 * Places a user picture inside a letter-shaped frame piece and draws it over a tinted,
 * letter-composed background. Its state is the current piece, letter, hue and blur, plus three
 * bitmaps: a kept copy of the first picture, the latest picture, and the tinted cover.
 * setHueValue, setLetter and setBlur each call refreshBitmap. That method reloads the piece image,
 * tints it into the cover view, and rebuilds the top background from originalBitmap. refreshBitmap
 * reads originalBitmap, which the first setPicture call sets, so a picture should be given before
 * those setters are used. setFrame scales the piece rectangle from a 612-unit-wide design to the
 * screen and positions and masks the picture view.
 */
package com.evrenex.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.imaging.effects.CornerRounder;
import com.evrenex.effects.HueFilter;
import com.evrenex.fireletters.R;
import com.evrenex.letters.LetterImageLoader;
import com.evrenex.letters.LetterPiece;
import com.evrenex.letters.PieceCatalog;
import com.evrenex.pip.imagezoom.PIPTouchImageView;
import com.evrenex.utility.AppUtils;

import java.io.IOException;
import java.io.InputStream;

public class PipView extends RelativeLayout implements ViewProvider {
    /**
     * This value is cast to int and passed to CornerRounder.apply each time refreshBitmap runs.
     */
    private float blur = 15;
    /**
     * Holds the tinted piece image shown in coverView. refreshBitmap recycles and rebuilds it on
     * every call.
     */
    private Bitmap cachedBitmap;
    private ImageView coverView;
    /**
     * A value of -1 means no custom border. It is changed only by setCustomBorderId.
     */
    private int frameId = -1;
    private LetterPiece frameData = null;
    private String letter = "A";
    private float hue = .0f;
    /**
     * Keeps the composed background so that setBackgroundTop can recycle its bitmap later.
     */
    private BitmapDrawable backgroundDrawable;

    /**
     * Holds the latest picture after the first one. The first picture is kept as a private mutable
     * copy in originalBitmap instead.
     */
    private Bitmap pictureBitmap;
    private PIPTouchImageView pictureView;
    private ImageView topBackgroundView;
    private RelativeLayout topView;
    private Bitmap originalBitmap;
    private Context context;

    public PipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public PipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PipView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_pohaview, this, true);
        topView = findViewById(R.id.rel_topView);
        topBackgroundView = findViewById(R.id.img_bgTemp);
        coverView = findViewById(R.id.pip_cover);
        pictureView = findViewById(R.id.img_pic);

        // Defaults to the first catalog piece, so refreshBitmap has a piece to load before
        // setFrame is ever called.
        frameData = PieceCatalog.getPieces().get(0);
    }

    /**
     * Draws the source through a hue filter onto a new bitmap with the same size and config. The
     * source bitmap is neither changed nor recycled.
     */
    private Bitmap applyColorFilter(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas c = new Canvas(out);
        Paint paint = new Paint();
        paint.setColorFilter(HueFilter.createHueFilter(hue));
        c.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * The output has the letter image's size and config. src is scaled and cropped to that size
     * and drawn first. Black at alpha 102 of 255 (about 40%) then darkens it. Finally the
     * hue-filtered letter is drawn in SCREEN mode, so it can only lighten what lies beneath.
     */
    private Bitmap composeBackground(Bitmap src) {
        LetterImageLoader loader = new LetterImageLoader(letter);
        Bitmap letterImage = loader.loadLetterImage(context);

        Bitmap backgroundImage = ThumbnailUtils.extractThumbnail(src, letterImage.getWidth(), letterImage.getHeight());
        Bitmap output = Bitmap.createBitmap(letterImage.getWidth(), letterImage.getHeight(), letterImage.getConfig());
        Canvas c = new Canvas(output);
        Paint p = new Paint();
        p.setFilterBitmap(true);
        p.setColorFilter(HueFilter.createHueFilter(hue));
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // When no thumbnail can be made, only the dark layer and the letter are drawn onto the
        // transparent output.
        if (backgroundImage != null) {
            c.drawBitmap(backgroundImage, 0, 0, null);
        }
        c.drawARGB(102, 0, 0, 0);
        c.drawBitmap(letterImage, 0, 0, p);

        return output;
    }

    /**
     * On API 16 and up this uses setBackground, and below that the older setBackgroundDrawable.
     * Passing null clears the background.
     */
    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View v, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(background);
        } else {
            v.setBackgroundDrawable(background);
        }
    }

    /**
     * This is called only after an SDK check has picked the API 16+ branch.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setImageBackground(ImageView v, Drawable d) {
        v.setBackground(d);
    }

    /**
     * The old cover is recycled before it is replaced, to free its memory. The field is set to
     * null first so it never points to a recycled bitmap if loading the piece fails.
     */
    private void refreshBitmap() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        this.cachedBitmap = null;
        Bitmap rawBitmap = frameData.loadImage(context);
        this.cachedBitmap = applyColorFilter(rawBitmap);
        coverView.setImageBitmap(cachedBitmap);

        setSquareBackground(CornerRounder.apply(this.originalBitmap, (int) this.blur));
    }

    /**
     * The image is cleared before its bitmap is recycled, so the view never draws a recycled
     * bitmap. The stored composed background is recycled and forgotten as well.
     */
    private void setBackgroundTop(Drawable drawable) {
        Drawable old = topBackgroundView.getDrawable();
        topBackgroundView.setImageDrawable(null);
        recycleDrawable(old);
        recycleDrawable(backgroundDrawable);
        backgroundDrawable = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            topBackgroundView.setBackgroundDrawable(drawable);
        } else {
            setImageBackground(topBackgroundView, drawable);
        }
    }

    /**
     * A BitmapDrawable is shown as image content over white and kept in backgroundDrawable so
     * setBackgroundTop can recycle it later. Other drawables become the view background.
     */
    private void setBackgroundTopBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            backgroundDrawable = (BitmapDrawable) drawable;
            topBackgroundView.setImageDrawable(drawable);
            // The white background shows through any transparent pixels of the composed image.
            topBackgroundView.setBackgroundColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            topBackgroundView.setBackgroundDrawable(drawable);
        } else {
            setImageBackground(topBackgroundView, drawable);
        }
    }

    /**
     * Only a BitmapDrawable with a live bitmap is recycled. A null drawable or any other drawable
     * type is ignored, since instanceof is false for both.
     */
    public void recycleDrawable(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * On the first call, or once originalBitmap has been recycled, a mutable copy is kept and the
     * caller's bitmap is not stored. On later calls the previous pictureBitmap is recycled and the
     * caller's bitmap is stored, so this view then owns it.
     */
    public void setPicture(Bitmap bitmap, boolean centerFit) {
        pictureView.setPictureBitmap(bitmap, centerFit);
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            //maintain this bitmap if null
            originalBitmap = bitmap.copy(bitmap.getConfig(), true);
        } else {
            if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
                pictureBitmap.recycle();
            }
            pictureBitmap = bitmap;
        }
    }

    /**
     * Setting the hue to 0 also runs refreshBitmap with the new piece. For a 1080 px screen,
     * toScreen is 1080/612 ≈ 1.765, so rect.left 100 becomes 176 px and a width of 300 becomes 529
     * px. If an OutOfMemoryError occurs, the remaining steps are skipped without any notice.
     */
    public void setFrame(LetterPiece piece) {
        try {
            this.frameData = piece;
            setHueValue(0);
            float toScreen = AppUtils.screenWidth / 612f;
            Rect rect = piece.rect;
            int left = (int) (rect.left * toScreen);
            int top = (int) (rect.top * toScreen);
            int width = (int) ((rect.right - rect.left) * toScreen);
            int height = (int) ((rect.bottom - rect.top) * toScreen);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

            params.setMargins(left, top, 0, 0);
            pictureView.setLayoutParams(params);
            pictureView.setMask(piece.loadMask(context));
            pictureView.setPictureBitmap(getBitmap(), true);
            pictureView.fitToSize(piece.size, 100, 100);
            pictureView.refresh();
        } catch(OutOfMemoryError e) {

        }
    }

    @Override
    public View getView() {
        return this;
    }


    public void setRotateDegree(float rotateDegree) {
    }

    public float getBlur() {
        return blur;
    }

    /**
     * Changing the blur rebuilds both the cover and the background at once.
     */
    public void setBlur(float blur) {
        this.blur = blur;
        refreshBitmap();
    }

    public int getFrameId() {
        return frameId;
    }

    public float getHue() {
        return hue;
    }

    /**
     * The latest picture is returned as the live object. The kept original is returned only as a
     * fresh copy, so callers cannot recycle it. Returns null when neither bitmap can be used.
     */
    public Bitmap getBitmap() {
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            return pictureBitmap;
        } else if (originalBitmap != null && !originalBitmap.isRecycled()) {
            return originalBitmap.copy(originalBitmap.getConfig(), true);
        } else {
            return null;
        }
    }

    public String getLetter() {
        return letter;
    }

    public float getSizeScale() {
        return pictureView.getScale();
    }

    /**
     * For example, id 3 loads images/border/border_3.png as topView's background. frameId changes
     * only if that load succeeds. A negative id clears the background and is stored as given.
     */
    public void setCustomBorderId(int id) {
        if (id >= 0) {
            try (InputStream in = context.getAssets().open("images/border/" + "border_" + id + ".png")) {
                setBackgroundCompat(topView, Drawable.createFromStream(in, null));
                this.frameId = id;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            setBackgroundCompat(topView, null);
            this.frameId = id;
        }
    }

    /**
     * Each change to the hue retints the cover and the background through refreshBitmap.
     */
    public void setHueValue(float hue){
        this.hue = hue;
        refreshBitmap();
    }

    public void setLetter(String letter) {
        this.letter = letter;
        refreshBitmap();
    }

    public void setPictureImageBitmap(Bitmap bitmap) {
        setPicture(bitmap, true);
    }

    public void setShadow(int shadowLength) {
    }

    /**
     * The composed result is dithered and handed to setBackgroundTopBitmap, which keeps it in
     * backgroundDrawable.
     */
    public void setSquareBackground(Bitmap bitmap) {
        BitmapDrawable d = new BitmapDrawable(getResources(), composeBackground(bitmap));
        d.setDither(true);
        setBackgroundTopBitmap(d);
    }

    public void setSquareBackground(Drawable drawable) {
    }
}
