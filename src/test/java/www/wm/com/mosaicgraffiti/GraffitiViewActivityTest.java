/*
 * Drives the mosaic editor from picture file to saved result. Each test starts from a 64×64 solid
 * blue PNG written to the cache and passed to GraffitiViewActivity as the "imagePath" extra. It
 * then sends touch drags to the palette view and reads pixels back, either from
 * palette.buildBitmap() or from the saved file. The drag helpers all cross x = 70, so most pixel
 * checks sample column 70. penColor gives the colour each style is expected to paint, and
 * strokeHeight and assertColorNear turn pixels into checkable numbers.
 */
package www.wm.com.mosaicgraffiti;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor as the app opens it: a picture file in, mosaic strokes over it, the result saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraffitiViewActivityTest {

    /**
     * The row every drag runs along. Checks at Y land on a stroke, Y + 80 (row 140) lies below a
     * default stroke, and Y + 100 (row 160) keeps a second stroke clear of the first.
     */
    private static final int Y = 60;

    private GraffitiViewActivity activity;
    private PaletteView palette;

    @Before
    public void openPicture() throws IOException {
        // The failure test deletes this same file, through the intent's path, to make saving fail.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Lossless PNG keeps every pixel exactly Color.BLUE, which the save test checks at (0, 0)
        // with assertEquals.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraffitiViewActivity.class)
                .putExtra("imagePath", picture.getPath());
        activity = Robolectric.buildActivity(GraffitiViewActivity.class, intent).setup().windowFocusChanged(true).get();
        // Touch events go to this view. buildBitmap() on it gives the stroke layer without the
        // picture, so erased or cleared spots read as transparent.
        palette = activity.findViewById(R.id.palette);
    }

    @Test
    public void savesThePictureWithTheStrokesIntoPictures() throws Exception {
        ImageView background = activity.findViewById(R.id.backgroundImageView);
        // Before any stroke, the background view shows the decoded blue picture.
        assertEquals(Color.BLUE, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
        drag(20, 120);
        assertTrue(activity.findViewById(R.id.undo).isEnabled());

        // Creating the directory first lets listFiles below return an array rather than null, and
        // the test expects it to hold only the one saved file.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        shadowOf(activity).clickMenuItem(R.id.save);
        // Polls up to 100 times with 50 ms sleeps, about 5 s, until a toast appears. The sleep
        // gives other threads time, and idling the main looper runs what they posted to it.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(activity.getString(R.string.bus_savesuccess), ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // JPEG is lossy, so the pixel checks below use assertColorNear instead of exact equality.
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image has the palette view's width, not the source's 64 pixels.
        assertEquals(palette.getWidth(), result.getWidth());
        // (70, Y) is mid-stroke and shows the first style's colour, while (70, Y + 80) is below
        // the stroke, where the blue picture shows.
        assertColorNear(penColor(0), result.getPixel(70, Y));
        assertColorNear(Color.BLUE, result.getPixel(70, Y + 80));
    }

    @Test
    public void savingAfterThePictureIsGoneReportsTheFailure() throws Exception {
        // The file is removed after the activity has loaded it, so only the save step meets the
        // missing file.
        new File(activity.getIntent().getStringExtra("imagePath")).delete();
        drag(20, 120);
        shadowOf(activity).clickMenuItem(R.id.save);
        // Same polling as the save test, capped at 40 rounds, about 2 s.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(activity.getString(R.string.edit_save_failed_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void styleStripChangesThePenAndItsIcon() {
        LinearLayout gallery = activity.findViewById(R.id.id_gallery);
        // Index 5 is style 5, which penColor maps to the drawable mosaic_06.
        assertEquals(40, gallery.getChildCount());
        gallery.getChildAt(5).performClick();

        ImageView icon = activity.findViewById(R.id.mosaicStyle_select);
        assertEquals(penColor(5), ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
        drag(20, 120);
        assertEquals(penColor(5), palette.buildBitmap().getPixel(70, Y));
        // If styles 0 and 5 shared a corner colour, the checks above would pass without any style
        // change.
        assertNotEquals(penColor(0), penColor(5));
    }

    @Test
    public void seekBarSetsTheWidthOfTheNextStroke() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar_cyl);
        // setProgress alone never calls onStopTrackingTouch, so the listener is taken from the
        // shadow and called as a finished drag would call it.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekBar.setProgress(0);
        listener.onStopTrackingTouch(seekBar);
        drag(20, 120);
        seekBar.setProgress(100);
        listener.onStopTrackingTouch(seekBar);
        // Row 160 keeps the two count windows apart: rows 20–99 for the first stroke, 120–199 for
        // the second.
        dragAt(Y + 100);

        Bitmap graffiti = palette.buildBitmap();
        // Progress 0 should give a stroke about 4 rows tall, and progress 100 about 64, each
        // within 2.
        assertEquals(4, strokeHeight(graffiti, Y), 2);
        assertEquals(64, strokeHeight(graffiti, Y + 100), 2);
    }

    @Test
    public void eraserUndoRedoAndClearStepThroughTheStrokes() {
        View undo = activity.findViewById(R.id.undo);
        View redo = activity.findViewById(R.id.redo);
        drag(20, 120);
        activity.findViewById(R.id.eraser).performClick();
        assertTrue(activity.findViewById(R.id.eraser).isSelected());
        assertFalse(activity.findViewById(R.id.pen).isSelected());
        // Erasing from 60 to 80 crosses x 70 but not x 30, so only the middle of the pen stroke
        // goes.
        drag(60, 80);
        assertEquals(Color.TRANSPARENT, palette.buildBitmap().getPixel(70, Y));
        assertEquals(penColor(0), palette.buildBitmap().getPixel(30, Y));

        undo.performClick();
        assertEquals(penColor(0), palette.buildBitmap().getPixel(70, Y));
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(Color.TRANSPARENT, palette.buildBitmap().getPixel(70, Y));
        undo.performClick();
        activity.findViewById(R.id.pen).performClick();
        // A new stroke after an undo drops the redo step.
        dragAt(Y + 100);
        assertFalse(redo.isEnabled());

        activity.findViewById(R.id.clear).performClick();
        assertFalse(undo.isEnabled());
        assertEquals(Color.TRANSPARENT, palette.buildBitmap().getPixel(30, Y));
    }

    @Test
    public void styleAndPenButtonsShowOnePanelAtATime() {
        View strip = activity.findViewById(R.id.scrollview_cyl);
        View sizePanel = activity.findViewById(R.id.seekBarBackgroundBox_cyl);
        assertTrue(strip.getTranslationY() > 0);
        assertTrue(sizePanel.getTranslationY() > 0);

        activity.findViewById(R.id.mosaicStyle_select).performClick();
        // The panels slide. Advancing the main looper 500 ms lets the movement end before
        // translation is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, strip.getTranslationY(), 0);
        assertTrue(sizePanel.getTranslationY() > 0);

        activity.findViewById(R.id.pen).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, sizePanel.getTranslationY(), 0);
        assertTrue(strip.getTranslationY() > 0);
    }

    @Test
    public void homeClosesTheEditor() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Three events at 0, 10 and 20 ms. For drag(20, 120) they are a down at x 20, a move at the
     * midpoint 70 and an up at 120, all on row Y.
     */
    private void drag(float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, Y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, Y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, Y, 0));
    }

    /**
     * Only a down at x 20 and an up at x 120 on row y, with no move between them.
     */
    private void dragAt(float y) {
        long time = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 120, y, 0));
    }

    private int penColor(int style) {
        // The drawable name is the style number plus one, two digits wide: style 0 gives
        // mosaic_01, style 5 gives mosaic_06.
        int id = activity.getResources().getIdentifier(String.format("mosaic_%02d", style + 1), "drawable", activity.getPackageName());
        return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0);
    }

    /**
     * How many rows of column 70 around y the stroke covers.
     */
    private static int strokeHeight(Bitmap bitmap, int y) {
        int height = 0;
        // Rows y − 40 up to y + 40 exclusive, clamped to the bitmap, so at most 80 rows count. For
        // y = 60 that is rows 20 to 99.
        for (int row = Math.max(0, y - 40); row < Math.min(bitmap.getHeight(), y + 40); row++) {
            // A row counts only if its pixel is more than half opaque (alpha above 128).
            if (Color.alpha(bitmap.getPixel(70, row)) > 128) {
                height++;
            }
        }
        return height;
    }

    private static void assertColorNear(int expected, int actual) {
        // Sums the absolute red, green and blue differences, ignoring alpha. A total under 30
        // passes, which allows for JPEG rounding.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected), distance < 30);
    }
}
