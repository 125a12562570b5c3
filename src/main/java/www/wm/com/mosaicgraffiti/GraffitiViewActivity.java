/*
 * Lets the user paint textured mosaic brushes over a picture whose file path arrives in the
 * intent, then saves the combined result as a JPEG in the public pictures folder. onCreate wires
 * the toolbar buttons, the brush gallery and the size slider to a PaletteView, and the palette's
 * callback keeps undo and redo enabled only while it reports they can run. The brush strip and the
 * slider box share one sliding scheme: each has a flag recording whether it is shifted down,
 * flipped on every animation, and the first window focus shifts both down once their sizes are
 * known. Saving builds the image on a worker thread and reports back through a Handler on the main
 * thread, which closes the progress dialog and shows a toast.
 */
package www.wm.com.mosaicgraffiti;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cysano.common.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraffitiViewActivity extends BaseActivity
        implements View.OnClickListener, PaletteView.Callback, Handler.Callback {

    /**
     * Row inside scrollView holding one tile per brush texture; it is emptied and rebuilt each
     * time the selection changes.
     */
    private LinearLayout mGallery;

    private HorizontalScrollView scrollView;
    private RelativeLayout seekBarBackgroundBox;
    private SeekBar seekBar;
    private int seekbarhight;
    private int screenWidth;
    /**
     * Side of each gallery tile, one eighth of the screen width (a 1080 px wide screen gives 135
     * px); also the distance the brush strip slides.
     */
    private int cellWidth_Height;
    /**
     * True while the slider box is shifted down by its own height; flipped by every
     * seekBarChanger_UPandDown call.
     */
    private boolean isUP_seekBarChanger;
    /**
     * True while the brush strip is shifted down by one cell; flipped by every
     * mosaicChanger_UPandDown call.
     */
    private boolean isUP_mosaicChanger;
    /**
     * Makes the initial slide in onWindowFocusChanged run once, since focus can change many times.
     */
    private boolean isFirst = true;
    /**
     * Indexed in parallel with mImgIds: tile i sets the pen to mImgIds[i] and the mosaic button
     * icon to mImgIds_btn[i], so both arrays must keep the same length and order.
     */
    private int[] mImgIds_btn;
    private int[] mImgIds;
    /**
     * Index of the highlighted tile; its default of 0 matches the texture given to the pen in
     * onCreate.
     */
    private int selectimg_tag;
    private PaletteView mPaletteView;

    private LayoutInflater mInflater;
    private View mUndoView;
    private View mRedoView;
    private View mPenView;
    private View mEraserView;
    private View mClearView;
    private View mMosaicView;
    private ProgressDialog mSaveProgressDlg;

    /**
     * Created on the main thread with this activity as callback, so results posted from the save
     * thread run handleMessage on the main thread, where the dialog and toasts can be used.
     */
    private Handler mHandler;
    private static final int MSG_SAVE_SUCCESS = 1;
    private static final int MSG_SAVE_FAILED = 2;
    /**
     * While dragging, each progress value goes to setPenRawSize; only on release is the final
     * value passed to setPenWidth.
     */
    private SeekBar.OnSeekBarChangeListener seekListener    = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mPaletteView.setPenRawSize(progress);
            Log.v("打印", "滑动中"+progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.v("打印", "开始");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.v("打印", "停止"+seekBar.getProgress());
            mPaletteView.setPenWidth(seekBar.getProgress());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_graffiti_view);

        mPaletteView = findViewById(R.id.palette);
        // Registered first so every undo or redo change the palette reports reaches
        // onUndoRedoStatusChanged.
        mPaletteView.setCallback(this);
        // The save thread reads this same extra again, so the intent must keep carrying the path.
        String imagePath = getIntent().getStringExtra("imagePath");
        ImageView v = findViewById(R.id.backgroundImageView);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        v.setImageBitmap(bitmap);
        mMosaicView = findViewById(R.id.mosaicStyle_select);
        mUndoView = findViewById(R.id.undo);
        mRedoView = findViewById(R.id.redo);
        mPenView = findViewById(R.id.pen);
        mPenView.setSelected(true);
        mEraserView = findViewById(R.id.eraser);
        mClearView = findViewById(R.id.clear);

        mMosaicView.setOnClickListener(this);
        mUndoView.setOnClickListener(this);
        mRedoView.setOnClickListener(this);
        mPenView.setOnClickListener(this);
        mEraserView.setOnClickListener(this);
        mClearView.setOnClickListener(this);

        // Nothing to undo or redo yet; onUndoRedoStatusChanged enables them once the palette says
        // so.
        mUndoView.setEnabled(false);
        mRedoView.setEnabled(false);

        mHandler = new Handler(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.fanhui);
            actionBar.setTitle("");
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.daohang));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        scrollView = findViewById(R.id.scrollview_cyl);
        screenWidth =  this.getWindowManager().getDefaultDisplay().getWidth();
        cellWidth_Height = screenWidth/8;
        // initData must run before initView and before setPenImage(mImgIds[0]), both of which read
        // its arrays.
        initData();
        initView();
        mPaletteView.setPenImage(mImgIds[0]);
        initSeekBar();


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //繪製完成後執行
        if (isFirst) {
            mosaicChanger_UPandDown(0);
            seekBarChanger_UPandDown(0);
            isFirst = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending save results so handleMessage does not touch the dialog after the activity
        // is gone.
        mHandler.removeMessages(MSG_SAVE_FAILED);
        mHandler.removeMessages(MSG_SAVE_SUCCESS);
    }

    @Override
    public ViewGroup getBannerView() {
        return null;
    }

    @Override
    public ViewGroup getFloatView() {
        return null;
    }

    @Override
    public ViewGroup getNativeLView() {
        return null;
    }

    @Override
    public ViewGroup getNativeMView() {
        return null;
    }

    @Override
    public ViewGroup getNativeSView() {
        return null;
    }

    @Override
    public ViewGroup getVedioView() {
        return null;
    }

    @Override
    public ViewGroup getInterstitalView() {
        return null;
    }

    @Override
    public String[] getAdType() {
        return new String[0];
    }

    /**
     * Built lazily on the first save and not cancelable, so it stays up until handleMessage
     * dismisses it.
     */
    private void initSaveProgressDlg() {
        mSaveProgressDlg = new ProgressDialog(this);
        mSaveProgressDlg.setMessage(getString(R.string.record_camera_progress_message));
        mSaveProgressDlg.setCancelable(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        randomlyShowAD(1);
        switch (msg.what) {
            // Messages are only sent after the save branch has shown the dialog, so
            // mSaveProgressDlg is non-null in both cases.
            case MSG_SAVE_SUCCESS:
                mSaveProgressDlg.dismiss();
                Toast.makeText(this, R.string.bus_savesuccess, Toast.LENGTH_SHORT).show();
                break;

            case MSG_SAVE_FAILED://保存失败

                mSaveProgressDlg.dismiss();
                Toast.makeText(this, getString(R.string.edit_save_failed_content), Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    /**
     * Asks the media scanner to index the new file so it appears in the system gallery.
     */
    private static void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 保存图片到公共图片目录
     * @param quality JPEG 质量，100 不压缩质量
     * @return 保存后的文件路径，失败时为 null
     */
    private static String saveImage(Bitmap b, int quality) {
        // Stays null if the bitmap or the pictures folder is null, or if opening or writing the
        // file throws; the path is set only after compress and flush finish.
        String path = null;
        if (b != null) {
            // 获取存储的Public的picture目录
            File appDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            if (appDir != null) {
                // Name is the current time in milliseconds plus ".jpg".
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(appDir, fileName);
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    // 格式为 JPEG
                    b.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.flush();
                    path = file.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not writing failed, so the stream is closed on every path.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        return path;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.save:
                if (mSaveProgressDlg == null) {
                    initSaveProgressDlg();
                }

                // Shown on the main thread before the worker starts; the worker never touches
                // views and only posts messages.
                mSaveProgressDlg.show();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Holds the strokes only; its width and height fix the size of the saved
                        // image.
                        Bitmap bm = mPaletteView.buildBitmap();//只包含涂鸦部分

                        Bitmap newBmp = Bitmap.createBitmap(bm.getWidth(),bm.getHeight(),Bitmap.Config.ARGB_8888);
                        String imagePath = getIntent().getStringExtra("imagePath");
                        // The source is decoded again from disk; if that yields null, failure is
                        // reported and nothing is written.
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        if (bitmap == null) {
                            mHandler.obtainMessage(MSG_SAVE_FAILED).sendToTarget();
                            return;
                        }
                        // Stretched to exactly the drawing's size without filtering, so a
                        // 3000x4000 photo under a 1080x1500 drawing becomes 1080x1500, changing
                        // aspect if the ratios differ.
                        bitmap = Bitmap.createScaledBitmap(bitmap, bm.getWidth(), bm.getHeight(), false);

                        Canvas canvas = new Canvas(newBmp);
                        // Order matters: photo first, strokes on top; reversed, the photo would
                        // cover the drawing.
                        canvas.drawBitmap(bitmap,0,0,null);
                        canvas.drawBitmap(bm,0,0,null);


                        String path = saveImage(newBmp, 100);
                        if (path != null) {
                            scanFile(GraffitiViewActivity.this, path);//加入到系统图库中
                            mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
                        } else {
                            mHandler.obtainMessage(MSG_SAVE_FAILED).sendToTarget();
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onUndoRedoStatusChanged() {
        mUndoView.setEnabled(mPaletteView.canUndo());
        mRedoView.setEnabled(mPaletteView.canRedo());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mosaicStyle_select:
                // Toggles the brush strip; if the slider box is at rest (flag false) it is slid
                // down too, so opening one panel tucks the other away.
                mosaicChanger_UPandDown(300);
                if (!isUP_seekBarChanger) {
                    isUP_seekBarChanger=false;
                    seekBarChanger_UPandDown(300);
                }
                break;

            case R.id.undo:
                mPaletteView.undo();
                break;

            case R.id.redo:
                mPaletteView.redo();
                break;

            case R.id.pen:
                // Switches to drawing and toggles the slider box, so a second tap on the pen
                // slides it back; the brush strip is slid down if it was at rest.
                v.setSelected(true);
                mEraserView.setSelected(false);
                mPaletteView.setMode(PaletteView.Mode.DRAW);
                seekBarChanger_UPandDown(300);
                if (!isUP_mosaicChanger) {
                    isUP_mosaicChanger=false;
                    mosaicChanger_UPandDown(300);
                }
                break;

            case R.id.eraser:
                // Only the mode and button states change; neither panel moves.
                v.setSelected(true);
                mPenView.setSelected(false);
                mPaletteView.setMode(PaletteView.Mode.ERASER);
                break;

            case R.id.clear:
                mPaletteView.clear();
                break;

            default:
                break;
        }
    }
    private void initData() {
        mImgIds = new int[]{R.drawable.mosaic_01, R.drawable.mosaic_02,
                R.drawable.mosaic_03, R.drawable.mosaic_04, R.drawable.mosaic_05,
                R.drawable.mosaic_06, R.drawable.mosaic_07, R.drawable.mosaic_08,
                R.drawable.mosaic_09, R.drawable.mosaic_10, R.drawable.mosaic_11,
                R.drawable.mosaic_12, R.drawable.mosaic_13, R.drawable.mosaic_14,
                R.drawable.mosaic_15, R.drawable.mosaic_16, R.drawable.mosaic_17,
                R.drawable.mosaic_18, R.drawable.mosaic_19, R.drawable.mosaic_20,
                R.drawable.mosaic_21, R.drawable.mosaic_22, R.drawable.mosaic_23,
                R.drawable.mosaic_24, R.drawable.mosaic_25, R.drawable.mosaic_26,
                R.drawable.mosaic_27, R.drawable.mosaic_28, R.drawable.mosaic_29,
                R.drawable.mosaic_30, R.drawable.mosaic_31, R.drawable.mosaic_32,
                R.drawable.mosaic_33, R.drawable.mosaic_34, R.drawable.mosaic_35,
                R.drawable.mosaic_36, R.drawable.mosaic_37, R.drawable.mosaic_38,
                R.drawable.mosaic_39, R.drawable.mosaic_40};

        mImgIds_btn = new int[]{R.drawable.mosaicbtn_01, R.drawable.mosaicbtn_02,
                R.drawable.mosaicbtn_03, R.drawable.mosaicbtn_04, R.drawable.mosaicbtn_05,
                R.drawable.mosaicbtn_06, R.drawable.mosaicbtn_07, R.drawable.mosaicbtn_08,
                R.drawable.mosaicbtn_09, R.drawable.mosaicbtn_10, R.drawable.mosaicbtn_11,
                R.drawable.mosaicbtn_12, R.drawable.mosaicbtn_13, R.drawable.mosaicbtn_14,
                R.drawable.mosaicbtn_15, R.drawable.mosaicbtn_16, R.drawable.mosaicbtn_17,
                R.drawable.mosaicbtn_18, R.drawable.mosaicbtn_19, R.drawable.mosaicbtn_20,
                R.drawable.mosaicbtn_21, R.drawable.mosaicbtn_22, R.drawable.mosaicbtn_23,
                R.drawable.mosaicbtn_24, R.drawable.mosaicbtn_25, R.drawable.mosaicbtn_26,
                R.drawable.mosaicbtn_27, R.drawable.mosaicbtn_28, R.drawable.mosaicbtn_29,
                R.drawable.mosaicbtn_30, R.drawable.mosaicbtn_31, R.drawable.mosaicbtn_32,
                R.drawable.mosaicbtn_33, R.drawable.mosaicbtn_34, R.drawable.mosaicbtn_35,
                R.drawable.mosaicbtn_36, R.drawable.mosaicbtn_37, R.drawable.mosaicbtn_38,
                R.drawable.mosaicbtn_39, R.drawable.mosaicbtn_40};

    }

    private void initView() {

        mGallery = findViewById(R.id.id_gallery);

        // One square tile per texture, tinted when its index equals selectimg_tag; the index
        // stored as its tag tells the shared click code which texture was tapped.
        for (int i = 0; i < mImgIds.length; i++) {
            ImageView img = new ImageView(this);
            if (selectimg_tag == i) {//如果tag值相等,说明选中了这个,就设置一个背景颜色区分;
                img.setBackgroundColor(0xffa2a7bd);
                Log.v("打印", selectimg_tag + "");
            }
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setPadding(5, 0, 5, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellWidth_Height,cellWidth_Height);
            lp.leftMargin =10;
            img.setImageDrawable(getResources().getDrawable(mImgIds[i]));
            mGallery.addView(img, lp);
            // 设置每个控件的tag值,这样才可以区分选中的哪个;
            img.setTag(i);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 先拿到tag值,用它来区分是哪个控件;
                    int tag_value = (Integer) v.getTag();
                    Log.v("tag值", tag_value + "");
                    //改变画笔材料
                    mPaletteView.setPenImage(mImgIds[tag_value]);
                    //改变左上角按钮图片
                    ImageView iconBtn = (ImageView) mMosaicView;
                    iconBtn.setImageDrawable(getResources().getDrawable(mImgIds_btn[tag_value]));
                    // showCommentView acts only on its first call in this activity.
                    showCommentView(2);
                    // 记录选中的tag值,重新绘制时用来设置背景颜色
                    selectimg_tag = tag_value;
                    // Clearing and rebuilding every tile is how the tint moves to the new
                    // selection; the rebuilt tiles get fresh listeners.
                    mGallery.removeAllViews();//重新绘制时先清除之前的
                    initView();//重新调用
                    //每当换一次画笔时，画笔就默认处于选中状态
                    mPenView.setSelected(true);
                    mEraserView.setSelected(false);
                    mPaletteView.setMode(PaletteView.Mode.DRAW);
                }
            });

        }
    }

    /**
     * 实现马赛克选择器的出现
     */
    public void mosaicChanger_UPandDown(int time)
    {
        ObjectAnimator translation;

        // At rest (false) the strip slides from 0 down to one cell; otherwise it slides back to 0.
        // With 135 px cells the first call moves 0 to 135 and the next 135 to 0.
        if (!isUP_mosaicChanger) {//没有显示出来的时候
            translation = ObjectAnimator.ofFloat(scrollView, "translationY", 0,  cellWidth_Height);
            translation.setDuration(time);
            translation.start();
        }else {
            translation = ObjectAnimator.ofFloat(scrollView, "translationY", cellWidth_Height, 0);
            translation.setDuration(time);
            translation.start();
        }
        isUP_mosaicChanger = !isUP_mosaicChanger;//点击一次取反一次，使得click方法执行一次就会出现和隐藏一下
    }

    /**
     * 初始化画笔大小选择器
     */
    public void initSeekBar()
    {
        seekBarBackgroundBox = findViewById(R.id.seekBarBackgroundBox_cyl);
        seekBar = findViewById(R.id.seekBar_cyl);
        //设置seekBar的最大值
        seekBar.setMax(100);
        seekBar.setProgress(50);
        //设置SeekBar的滑动监听器
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * 滑块出现和消失
     */
    public void seekBarChanger_UPandDown(int time)
    {
        ObjectAnimator translation;
        //获取控件高度
        seekbarhight = seekBarBackgroundBox.getHeight();
        if (!isUP_seekBarChanger) {//没有显示出来的时候
            translation = ObjectAnimator.ofFloat(seekBarBackgroundBox, "translationY", 0, seekbarhight);
            translation.setDuration(time);
            translation.start();
        }else {
            translation = ObjectAnimator.ofFloat(seekBarBackgroundBox, "translationY", seekbarhight, 0);
            translation.setDuration(time);
            translation.start();
        }
        isUP_seekBarChanger = !isUP_seekBarChanger;//点击一次取反一次，使得click方法执行一次就会出现和隐藏一下
    }
    /**
     * Lets showCommentView run its body once per activity instance.
     */
    private boolean isshowComment = true;
    public void randomShowCommentView(int num)
    {

        // n is uniform over 0 to num-1 and is compared with num/2; with num 2, n is 0 or 1 and
        // only 1 matches.
        int n = (int) (Math.random()*num);

        if (n==num/2){
        }
    }
    public void randomlyShowAD(int num)
    {

        int n = (int) (Math.random()*num);

        if (n==num/2){
        }
    }
    public void showCommentView(int num)
    {

        if (isshowComment){
            randomShowCommentView(num);
            isshowComment = false;
        }
    }
}
