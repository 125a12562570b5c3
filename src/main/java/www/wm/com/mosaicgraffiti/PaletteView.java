package www.wm.com.mosaicgraffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The graffiti over the picture. A stroke follows the finger: in DRAW mode it is painted with the
 * pen image as a repeating texture, in ERASER mode it clears earlier graffiti. Each finished
 * stroke is one step of undo and redo.
 */
public class PaletteView extends View {

    public interface Callback {
        void onUndoRedoStatusChanged();
    }

    public enum Mode {
        DRAW, ERASER
    }

    /**
     * The seek bar's progress when the editor opens.
     */
    private static final int DEFAULT_PROGRESS = 50;

    private final List<Stroke> mDrawnStrokes = new ArrayList<>();
    private final List<Stroke> mRemovedStrokes = new ArrayList<>();
    private final Paint mRawSizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stroke mCurrentStroke;
    private Callback mCallback;
    private Mode mMode = Mode.DRAW;
    private Shader mPenShader;
    private float mPenWidth;
    private float mRawSize;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPenWidth = progressToPixels(DEFAULT_PROGRESS);
        mRawSizePaint.setColor(0x99FFFFFF);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setPenImage(int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        mPenShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * The width of the next strokes, from the seek bar's progress.
     */
    public void setPenWidth(int progress) {
        mPenWidth = progressToPixels(progress);
        mRawSize = 0;
        invalidate();
    }

    /**
     * Shows the width that progress gives, as a circle in the middle, until setPenWidth takes it.
     */
    public void setPenRawSize(int progress) {
        mRawSize = progressToPixels(progress);
        invalidate();
    }

    /**
     * Progress 0 to 100 gives 4 to 64 dp.
     */
    private float progressToPixels(int progress) {
        return (4 + progress * 0.6f) * getResources().getDisplayMetrics().density;
    }

    public boolean canUndo() {
        return !mDrawnStrokes.isEmpty();
    }

    public boolean canRedo() {
        return !mRemovedStrokes.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            mRemovedStrokes.add(mDrawnStrokes.remove(mDrawnStrokes.size() - 1));
            onStrokesChanged();
        }
    }

    public void redo() {
        if (canRedo()) {
            mDrawnStrokes.add(mRemovedStrokes.remove(mRemovedStrokes.size() - 1));
            onStrokesChanged();
        }
    }

    public void clear() {
        mDrawnStrokes.clear();
        mRemovedStrokes.clear();
        onStrokesChanged();
    }

    private void onStrokesChanged() {
        invalidate();
        if (mCallback != null) {
            mCallback.onUndoRedoStatusChanged();
        }
    }

    /**
     * Only the graffiti, on a transparent ground of the view's size.
     */
    public Bitmap buildBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return bitmap;
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : mDrawnStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (mCurrentStroke != null) {
            canvas.drawPath(mCurrentStroke.path, mCurrentStroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The eraser clears pixels, so the strokes go to a layer of their own and the picture under
        // the view stays.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        drawStrokes(canvas);
        canvas.restoreToCount(layer);
        if (mRawSize > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRawSize / 2, mRawSizePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentStroke = new Stroke(createPenPaint());
                mCurrentStroke.path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentStroke.path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mCurrentStroke.path.lineTo(x, y);
                mDrawnStrokes.add(mCurrentStroke);
                mCurrentStroke = null;
                // A new stroke ends the steps that could be redone.
                mRemovedStrokes.clear();
                onStrokesChanged();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private Paint createPenPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(mPenWidth);
        if (mMode == Mode.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setShader(mPenShader);
        }
        return paint;
    }
}
