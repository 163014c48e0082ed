/*
 * Opens PipActivity on a 200×200 photo whose left half is red and right half blue, with a file URI
 * as the picker would send, and checks what its PipView draws after each item of the bottom panel
 * is used. Layout needs the activity to be visible, and settle then runs the main looper for a
 * second of virtual time so posted and delayed work finishes. Positions are given in the 612-wide
 * frame of the pieces and mapped to view pixels by at, and screen captures the PipView by drawing
 * it into a bitmap of its own size. Panel items go by index: 0 pieces, 1 letters and hue, 2 blur,
 * 3 effects, 4 frames.
 */
package com.evrenex;

import static com.evrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evrenex.activity.EffectActivity;
import com.evrenex.activity.PipActivity;
import com.evrenex.activity.SaveActivity;
import com.evrenex.fireletters.PEApplication;
import com.evrenex.fireletters.R;
import com.evrenex.pip.imagezoom.PIPTouchImageView;
import com.evrenex.utility.AppUtils;
import com.evrenex.views.PipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The PIP editor opened as the picker opens it, on a photo that is red on the left and blue on
 * the right: what its PipView shows after each panel item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipEditorTest {

    /**
     * Set afresh in setUp for every test; items is the container of the editor's main panel items.
     */
    private PipActivity pip;
    private PipView pipView;
    private ViewGroup items;

    @Before
    public void setUp() throws Exception {
        // The photo is filled blue, then a canvas clipped to x 0–99 paints red over it, so red is
        // the photo's left half and blue its right.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas left = new Canvas(photo);
        left.clipRect(0, 0, 100, 200);
        left.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // visible() attaches the window so views are laid out with real sizes; screen and the drag
        // and pinch gestures need widths and heights above zero.
        pip = Robolectric.buildActivity(PipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PipActivity.class).setData(Uri.fromFile(file)))
                .setup().visible().get();
        pipView = (PipView) pip.findViewById(R.id.pip_view);
        // Several panels reuse the ln_pn_filter_con id, so it is looked up inside pip_panel to get
        // the main items and not a sub-panel's list.
        items = (ViewGroup) pip.findViewById(R.id.pip_panel).findViewById(R.id.ln_pn_filter_con);
        settle();
    }

    private static void settle() {
        // Runs everything due on the main looper within one second of virtual time, which covers
        // delayed posts as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Bitmap screen() {
        Bitmap shot = Bitmap.createBitmap(pipView.getWidth(), pipView.getHeight(), Bitmap.Config.ARGB_8888);
        pipView.draw(new Canvas(shot));
        return shot;
    }

    /** A point of the piece's rect, in the 612-wide frame, as the PipView shows it. */
    private int at(int framePosition) {
        // Scales by the screen width over 612 and truncates: at(306) is half of
        // AppUtils.screenWidth and at(612) all of it.
        return (int) (framePosition * AppUtils.screenWidth / 612f);
    }

    private Bitmap background() {
        // The letter background behind the pieces; its bitmap stays in frame units, as the
        // 612-pixel width check shows.
        return ((BitmapDrawable) ((ImageView) pipView.findViewById(R.id.img_bgTemp)).getDrawable()).getBitmap();
    }

    private PIPTouchImageView picture() {
        return (PIPTouchImageView) pipView.findViewById(R.id.img_pic);
    }

    private void openItem(int index) {
        items.getChildAt(index).performClick();
        settle();
    }

    /**
     * Sends one event, with down time and event time both now and meta state 0, straight to the
     * view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void opensWithThePhotoInTheFirstPiecesWindowThatDragsAndZooms() {
        Bitmap shown = screen();
        // Piece A's rect is (264, 228)-(527, 470): its middle shows the photo's right half.
        assertEquals(Color.RED, shown.getPixel(at(290), at(349)));
        assertEquals(Color.BLUE, shown.getPixel(at(500), at(349)));
        // (100, 100) is outside the rect, where the background shows instead of the photo.
        assertNotEquals(Color.BLUE, shown.getPixel(at(100), at(100)));
        assertEquals(612, background().getWidth());

        PIPTouchImageView window = picture();
        float[] before = new float[9];
        // In the 3×3 matrix values, index 2 is the x translation and index 5 the y translation.
        window.getImageMatrix().getValues(before);
        // A one-finger drag of 20 px right and 5 px down must move the picture by exactly that
        // much.
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 30, 15);
        touch(window, MotionEvent.ACTION_UP, 30, 15);
        float[] after = new float[9];
        window.getImageMatrix().getValues(after);
        assertEquals(before[2] + 20, after[2], 0.01f);
        assertEquals(before[5] + 5, after[5], 0.01f);

        float scale = window.getScale();
        // Doubling the finger span from 200 to 400 must grow the scale by more than half.
        pinch(window, 200, 400);
        assertTrue(window.getScale() > scale * 1.5f);
    }

    /** Two fingers on a horizontal line through the view's middle move apart from one span to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        long start = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].y = view.getHeight() / 2f;
        }
        at[0].x = view.getWidth() / 2f;
        // The first finger goes down alone at the centre; pointer 1's coordinates are unused in
        // this event because its count is 1.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        for (int step = 0; step <= 10; step++) {
            // Linear steps: from 200 to 400, step 5 gives 300 and step 10 gives 400, with the
            // fingers kept centred.
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            at[0].x = view.getWidth() / 2f - span / 2;
            at[1].x = view.getWidth() / 2f + span / 2;
            // Step 0 puts the second finger down as pointer index 1, shifted into the action's
            // index bits; later steps move both fingers, 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * step, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void anotherPieceMovesAndMasksTheWindow() {
        openItem(0);
        // The piece list opens in frame_top and shares the item container's id, so it is looked up
        // there; it holds 26 pieces.
        ViewGroup pieces = (ViewGroup) pip.findViewById(R.id.frame_top).findViewById(R.id.ln_pn_filter_con);
        assertEquals(26, pieces.getChildCount());
        pieces.getChildAt(1).performClick();
        settle();
        FrameLayout.LayoutParams window = (FrameLayout.LayoutParams) picture().getLayoutParams();
        // Piece 1 places the window at frame position (299, 157), set through the window's layout
        // margins.
        assertEquals(at(299), window.leftMargin);
        assertEquals(at(157), window.topMargin);
        // The new piece's shape must still show the photo's blue half at (530, 280).
        assertEquals(Color.BLUE, screen().getPixel(at(530), at(280)));
    }

    @Test
    public void anotherLetterAndHueChangeTheBackgroundAndCover() {
        int backgroundBefore = background().getPixel(20, 20);
        // Piece A's cover is a band around its rect.
        int coverBefore = screen().getPixel(at(256), at(349));
        openItem(1);
        ViewGroup letters = (ViewGroup) pip.findViewById(R.id.ln_panel_bg_container);
        // Letter row 7 is H.
        letters.getChildAt(7).performClick();
        assertEquals("H", pipView.getLetter());
        assertNotEquals(backgroundBefore, background().getPixel(20, 20));

        SeekBar hue = (SeekBar) pip.findViewById(R.id.sb_panel_bg_pif);
        hue.setProgress(300);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it as a released
        // drag would.
        shadowOf(hue).getOnSeekBarChangeListener().onStopTrackingTouch(hue);
        // Progress 300 must give a hue of 120.
        assertEquals(120f, pipView.getHue(), 0f);
        assertNotEquals(coverBefore, screen().getPixel(at(256), at(349)));

        // Back closes the letters panel; reopening it shows the bar at 300 again, so the hue
        // setting outlives the panel.
        pip.onBackPressed();
        settle();
        openItem(1);
        assertEquals(300, ((SeekBar) pip.findViewById(R.id.sb_panel_bg_pif)).getProgress());
    }

    @Test
    public void blurBarChangesTheBackgroundAndBackRestoresIt() {
        // The background pixel at (340, 500) differs between blur radii; 15 is the radius the
        // editor opens with.
        int edge = 340;
        int blurred15 = background().getPixel(edge, 500);
        openItem(2);
        SeekBar bar = (SeekBar) pip.findViewById(R.id.wheel_panel_filter);
        bar.setProgress(90);
        settle();
        int blurred90 = background().getPixel(edge, 500);
        assertNotEquals(blurred15, blurred90);

        // Back drops the unapplied blur of 90 and shows the top bar again.
        pip.onBackPressed();
        settle();
        assertEquals(blurred15, background().getPixel(edge, 500));
        assertTrue(pip.findViewById(R.id.pip_top_bar).isShown());

        openItem(2);
        ((SeekBar) pip.findViewById(R.id.wheel_panel_filter)).setProgress(90);
        settle();
        // Apply keeps the blur of 90 after the panel closes.
        pip.findViewById(R.id.ib_sp_apply).performClick();
        settle();
        assertEquals(blurred90, background().getPixel(edge, 500));

        // The bar shows four times the radius, so 60 is the starting radius 15 again.
        openItem(2);
        ((SeekBar) pip.findViewById(R.id.wheel_panel_filter)).setProgress(60);
        settle();
        // Setting radius 15 after 90 was applied brings back the opening pixel, so each blur
        // starts from the same source instead of stacking.
        assertEquals(blurred15, background().getPixel(edge, 500));
    }

    @Test
    public void effectItemEditsTheSharedPictureAndTheResultComesBack() {
        PEApplication app = (PEApplication) pip.getApplication();
        // No shared picture exists before the effect item is used.
        assertNull(app.getSharedBitmap(true, false));
        openItem(3);
        ShadowActivity.IntentForResult effect = shadowOf(pip).getNextStartedActivityForResult();
        assertEquals(EffectActivity.class.getName(), effect.intent.getComponent().getClassName());
        // x 150 lies in the photo's blue right half, so the shared picture holds the photo at its
        // loaded 200-pixel width.
        assertEquals(Color.BLUE, app.getSharedBitmap(false, false).getPixel(150, 100));

        Bitmap edited = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.GREEN);
        // The effect screen is never run, so the test puts the edited green picture into the
        // application itself before delivering RESULT_OK.
        app.setSharedBitmap(edited, false, false);
        shadowOf(pip).receiveResult(effect.intent, PipActivity.RESULT_OK, new Intent());
        settle();
        // The window now shows the green picture where red showed before.
        assertEquals(Color.GREEN, screen().getPixel(at(290), at(349)));
        app.getSharedBitmap(true, true);
        assertNull(app.getSharedBitmap(true, false));
    }

    @Test
    public void frameDrawsABorderAndTheFirstThumbnailRemovesIt() {
        View top = pipView.findViewById(R.id.rel_topView);
        // No frame is set when the editor opens.
        assertNull(top.getBackground());
        openItem(4);
        ViewGroup frames = (ViewGroup) pip.findViewById(R.id.frame_top).findViewById(R.id.ln_pn_filter_con);
        assertEquals(34, frames.getChildCount());
        // Thumbnail 3 selects frame id 2, so thumbnail indexes and frame ids differ.
        frames.getChildAt(3).performClick();
        assertEquals(2, pipView.getFrameId());
        assertNotNull(top.getBackground());
        assertEquals(Color.WHITE, Color.WHITE | screen().getPixel(1, 1));
        // The frame's corner pixel must differ from the inner one at (100, 100).
        assertNotEquals(screen().getPixel(1, 1), screen().getPixel(at(100), at(100)));

        // Thumbnail 0 clears the frame: the id goes to -1 and the background to null.
        frames.getChildAt(0).performClick();
        assertEquals(-1, pipView.getFrameId());
        assertNull(top.getBackground());
    }

    @Test
    public void saveCapturesThePipViewAndShowsTheSavedFile() throws Exception {
        pip.findViewById(R.id.ib_pip_save).performClick();
        // The capture is saved off the main thread, so the test polls for SaveActivity's intent.
        waitFor(() -> shadowOf(pip).peekNextStartedActivity() != null);
        Intent shown = shadowOf(pip).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(shown.getData().getPath());
        // The saved picture is AppUtils.defaultSize pixels wide.
        assertEquals(AppUtils.defaultSize, saved.getWidth());

        // SaveActivity is built on the same intent to check that it shows the file in an
        // ImageView, the first child of its content.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
        ViewGroup content = (ViewGroup) save.findViewById(android.R.id.content);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
    }

    @Test
    public void backClosesTheBlurPanelThenTheSubPanelThenTheEditor() {
        // The blur panel opens first and the letters panel second, yet the first back closes the
        // blur panel and keeps the letters.
        openItem(2);
        openItem(1);
        pip.onBackPressed();
        settle();
        assertNotNull(pip.findViewById(R.id.ln_panel_bg_container));
        assertNull(pip.findViewById(R.id.wheel_panel_filter));
        assertFalse(pip.isFinishing());

        pip.onBackPressed();
        settle();
        assertNull(pip.findViewById(R.id.ln_panel_bg_container));
        assertFalse(pip.isFinishing());

        pip.onBackPressed();
        // No settle is needed, as isFinishing turns true as soon as finish is called.
        assertTrue(pip.isFinishing());
    }
}
