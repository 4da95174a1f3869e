/*
 * Holds the camera screen's views and page state, and lays the preview out so it fills the screen
 * width at the camera's aspect ratio. initLayout looks up every view in rootView, sizes the
 * bottom, zoom and control areas around the computed surface height, and registers this object as
 * the listener for clicks, indicator, gestures and seek bars. The listener methods here are empty
 * or only hide panels, so the subclass supplies the real handling. setShutterMode maps page
 * indexes 0..2 to a mode and a shutter drawable and re-lays the surface through
 * updateLayoutParams, which calls the onSurfaceLayout hook.
 */
package app.camera.cube;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crash.Logger;
import app.gallery.adapter.FilterAdapter;
import app.media.scan.MediaReader;
import app.sensor.orientation.CameraInfo;
import app.lib.common.texture.encode.gesture.GestureListener;
import app.video.codec.ScreenInfo;
import app.video.filter.curve.FilterFactory;

import com.lantevan.camera.CircleImageView;
import com.lantevan.camera.IndicatorView;
import com.lantevan.camera.RotateImageView;
import com.lantevan.paipai.R;

public abstract class CameraLayoutBase implements View.OnClickListener, GestureListener,
        IndicatorView.IndicatorListener, SeekBar.OnSeekBarChangeListener {

    /**
     * These values differ from the page indexes 0..2 used by setShutterMode; page 0 and page 2
     * both lay out with modeFilter, but page 2 leaves currentMode at modeRecord.
     */
    public final int modeCapture = 2;//拍照模式
    public final int modeFilter = 1;//滤镜模式
    public final int modeRecord = 3;//录像模式
    /**
     * Starts as modeCapture, which matches the default page 1.
     */
    public int currentMode = modeCapture;

    public int layoutMode = CameraInfo.LAYOUT_STANDALONE;

    //底部（滤镜列表）布局控件
    public RecyclerView filterList;//滤镜列表列表，采用recyclerView
    public FilterAdapter filterAdapter;//滤镜列表适配器
    public ObjectAnimator rotateAnimator;

    //录像功能
    public LinearLayout recordTimerLayout;
    public Chronometer recordTimer;
    public Button recordButton;

    public TextView zoomText;
    public TextView realtimeText;

    public Activity activity;
    public View rootView;
    public FrameLayout bottomFrame;
    public IndicatorView indicatorView;//摄像头顶部信息显示 拍照 滤镜 录像

    public LinearLayout filterListLayout; //滤镜列表的布局控件
    public LinearLayout renderControls;
    public RotateImageView shutterButton;

    public RelativeLayout topLayout;
    public RelativeLayout zoomLayout;
    public CircleImageView thumbnailView;

    public ImageView flashlightButton;
    public ImageView switchButton;
    public ImageView settingButton;
    public ImageView exitButton;

    public SeekBar brightnessBar;
    /**
     * Half of the brightness bar's range; initLayout sets max to twice this and starts the bar
     * here.
     */
    public int brightnessDefault = 80;

    public SeekBar beautyBar;
    public int beautyMax = 5;


    /**
     * Holds a page index, not a mode; it only borrows modeFilter's value 1, the page that
     * setShutterMode maps to modeCapture.
     */
    public int pageIndex = modeFilter;//拍摄页面默认索引为1

    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * Replaced in initLayout by the camera's picture size; these values only stand until then.
     */
    public int previewWidth = 1080;
    public int previewHeight = 1440;


    public CameraLayoutBase(Activity context, View rootView, int layoutMode) {
        this.rootView = rootView;
        this.activity = context;
        this.layoutMode = layoutMode;
    }

    //初始化控件
    public void initLayout(FilterAdapter.OnFilterSelectedListener filterListener) {

        // Every view field used by the other methods is assigned from here on, so calling them
        // before initLayout finds nulls.
        filterList = rootView.findViewById(R.id.filter_listView);
        filterListLayout = rootView.findViewById(R.id.layout_filter_list);
        bottomFrame = rootView.findViewById(R.id.lay_bottom_frame);
        renderControls = rootView.findViewById(R.id.layout_render_controls);

        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        topLayout = rootView.findViewById(R.id.surface_magintop);

        Point size = ScreenInfo.getScreenSize(activity);

        int screenWidth = size.x;
        // The screen width is split into thirds, one third being the unit for the tall-screen test
        // below.
        int heightBase = screenWidth / 3;//拍摄布局上方图片占比（需w、h相等）
        int screenHei = size.y;
        //bLargeHeight 屏幕高度是否超过特定长度，以便去除多余margin
        boolean bLargeHeight = ((screenHei - heightBase * 4) / heightBase) >= 2;
        if (!bLargeHeight){
            RelativeLayout.LayoutParams paramt = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            paramt.topMargin = 0;
        }

        //适配方式(手机不变形）
        CameraInfo cameraInfo = CameraInfo.getInstance(activity);
        Size preSize = cameraInfo.getPictureSize(0,size);
        previewWidth = preSize.getWidth();
        previewHeight = preSize.getHeight();

        int topMagin = ScreenInfo.dpToPx(activity, 48);
        // Scales the preview height to the screen width, multiplying before the integer division:
        // 1440 * 1080 / 1080 gives 1440.
        int surfHeight = previewHeight * screenWidth / previewWidth;

        onSurfaceLayout(screenWidth, surfHeight);


        //底部占比
        RelativeLayout.LayoutParams paramb = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
        paramb.width = size.x;
        // On large screens the bottom frame starts 48 dp further down, below the top menu as well
        // as the surface.
        paramb.setMargins(0, bLargeHeight ? topMagin + surfHeight : surfHeight, 0, 0);
        bottomFrame.setLayoutParams(paramb);

        //缩放(取扫描时）
        RelativeLayout.LayoutParams zoomParams = (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();
        // Places the zoom layout 60 dp above the bottom of the surface.
        zoomParams.setMargins(0, surfHeight - ScreenInfo.dpToPx(activity, 30) * 2, 0, 0);

        RelativeLayout.LayoutParams controlsParams = (RelativeLayout.LayoutParams) renderControls.getLayoutParams();
        // The left margin is a third of 48 dp, and the top sits 168 dp above the bottom of the
        // surface.
        controlsParams.setMargins(topMagin / 3, surfHeight - ScreenInfo.dpToPx(activity, 84) * 2, 0, 0);
        renderControls.setLayoutParams(controlsParams);

        //滤镜
        rootView.findViewById(R.id.btn_camera_filter).setOnClickListener(this);

        //亮度
        rootView.findViewById(R.id.btn_camera_bright).setOnClickListener(this);
        //美颜
        rootView.findViewById(R.id.btn_camera_beauty).setOnClickListener(this);

        //摄像头切换按钮
        switchButton = rootView.findViewById(R.id.btn_camera_switch);
        switchButton.setOnClickListener(this);

        //退出拍摄按钮
        exitButton = rootView.findViewById(R.id.iv_exit);
        exitButton.setOnClickListener(this);

        //闪光灯模式切换
        flashlightButton = rootView.findViewById(R.id.btn_flashlight);
        flashlightButton.setOnClickListener(this);

        settingButton = rootView.findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);

        //拍摄按钮大布局
        shutterButton = rootView.findViewById(R.id.btn_shutter);
        shutterButton.setOnClickListener(this);

        thumbnailView = rootView.findViewById(R.id.thumbnail);
        thumbnailView.setOnClickListener(this);
        //获取缩略图
        System.currentTimeMillis();
        Bitmap bitmap = MediaReader.getInstance().loadThumbnail(activity);
        System.currentTimeMillis();
        thumbnailView.setImageBitmap(bitmap);

        //三个状态
        indicatorView = rootView.findViewById(R.id.indicator_view);
        String[] indicators = activity.getResources().getStringArray(R.array.indicator_camera);
        for (int i = 0; i < indicators.length; i++) {
            indicatorView.addIndicator(indicators[i]);
        }
        indicatorView.setIndicatorListener(this);
        // Selects the default page in the indicator without calling setShutterMode, so this start
        // matches currentMode only because page 1 maps to modeCapture.
        indicatorView.setCurrentIndex(pageIndex);


        //滤镜列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(linearLayoutManager);
        filterAdapter = new FilterAdapter(activity, FilterFactory.filters);
        filterList.setAdapter(filterAdapter);
        // The listener is set after the adapter is built, so the adapter calls whichever listener
        // the caller passed in.
        filterAdapter.listener = filterListener;

        // One full turn in 300 ms with no repeats; it is started from the subclass's switch-button
        // click.
        rotateAnimator = ObjectAnimator.ofFloat(switchButton, "rotation", 0f, 360f);
        rotateAnimator.setDuration(300);
        rotateAnimator.setRepeatCount(0);


        recordTimerLayout = rootView.findViewById(R.id.ll_record_timer);
        recordTimerLayout.setOnClickListener(this);
        recordButton = rootView.findViewById(R.id.btn_record);
        recordTimer = rootView.findViewById(R.id.record_time);
        recordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The chronometer ticks about once a second, so the record button blinks between
                // fully opaque and fully clear while the timer runs.
                recordButton.setAlpha(recordButton.getAlpha() == 0 ? 1.0f : 0);
            }
        });

        zoomText = rootView.findViewById(R.id.tv_zoom);
        zoomText.setOnClickListener(this);

        realtimeText = rootView.findViewById(R.id.tv_show_realtime);
        // The realtime label is shown for LAYOUT_STREAM and for layout mode 2; in any other mode
        // it keeps its visibility from the layout.
        if (CameraInfo.LAYOUT_STREAM == layoutMode) {
            realtimeText.setVisibility(View.VISIBLE);
        } else if (2 == layoutMode) {
            realtimeText.setVisibility(View.VISIBLE);
        }

        beautyBar = rootView.findViewById(R.id.seekbar_beauty);
        // The beauty bar runs in steps 0..5 and starts at 0.
        beautyBar.setMax(beautyMax);
        beautyBar.setProgress(0);
        beautyBar.setOnSeekBarChangeListener(this);
        Bitmap bt = BitmapFactory.decodeResource(activity.getResources(), R.drawable.seekbar_thumb);
        // Both thumbs are squares one seventh of the screen width, so their size follows the
        // screen and not the drawable.
        final int seekwid = size.x / 7;
        Bitmap br = Bitmap.createScaledBitmap(bt, seekwid, seekwid, true);
        BitmapDrawable bd = new BitmapDrawable(br);
        // A bitmap decoded from resources carries the display's density: the drawable is given the
        // same, so the thumb keeps its seekwid pixels instead of shrinking to the default density.
        if (bd.getBitmap().getDensity() != Bitmap.DENSITY_NONE) {
            bd.setTargetDensity(activity.getResources().getDisplayMetrics());
        }
        beautyBar.setThumb(bd);


        brightnessBar = rootView.findViewById(R.id.seekbar_bright);
        // Starting in the middle lets the subclass send the progress minus brightnessDefault as a
        // signed offset.
        brightnessBar.setMax(brightnessDefault * 2);
        brightnessBar.setProgress(brightnessDefault);
        brightnessBar.setOnSeekBarChangeListener(this);
        bt = BitmapFactory.decodeResource(activity.getResources(), R.drawable.seekbar_thumb);
        br = Bitmap.createScaledBitmap(bt, seekwid, seekwid, true);
        bd = new BitmapDrawable(br);
        if (bd.getBitmap().getDensity() != Bitmap.DENSITY_NONE) {
            bd.setTargetDensity(activity.getResources().getDisplayMetrics());
        }
        brightnessBar.setThumb(bd);

        Log.d("CubeRootView", "onSurfaceChanged sceenWid:" + size.x + " sceenHei:" + size.y + " surfWid:" + screenWidth + " surfhei:" + surfHeight + " topMenuHeight:" + topMagin + " bLargeHeight:" + bLargeHeight );

    }



    /**
     * Empty hook that receives the surface size from initLayout and updateLayoutParams; subclasses
     * lay out the surface here.
     */
    public void onSurfaceLayout(int surfaceWidth, int surfaceHeight) {

    }

    @Override
    public void onZoom(int level, String label) {

    }

    @Override
    public void onTap(float x, float y) {

        // Any tap on the surface closes the filter list and both seek bars.
        toggleFilterList(false);

        if (brightnessBar.getVisibility() == View.VISIBLE) {
            brightnessBar.setVisibility(View.GONE);
        }
        if (beautyBar.getVisibility() == View.VISIBLE) {
            beautyBar.setVisibility(View.GONE);
        }

    }

    public void setRecordStatus(boolean on) {
        if (on) {
            recordButton.setAlpha(1f);
            recordTimer.setVisibility(View.VISIBLE);
            // The base is reset on both start and stop, so each recording counts from zero and a
            // stopped timer is left at zero.
            recordTimer.setBase(SystemClock.elapsedRealtime());
            recordTimer.start();
        } else {
            recordTimer.stop();
            recordTimer.setBase(SystemClock.elapsedRealtime());
            recordTimer.setVisibility(View.GONE);
            recordButton.setAlpha(0f);
        }

        Logger.info("CubeRootView", "setRecordStatus:" + on);
    }

    @Override
    public void onScroll(float scale) {
    }

    //显示/隐藏滤镜列表
    public void toggleFilterList(boolean show) {

        boolean visible = filterListLayout.getVisibility() == View.VISIBLE;
        // Returns early when the list is already in the requested state; GONE and INVISIBLE both
        // count as hidden here.
        if (visible == show) {
            return;
        }

        // Showing slides the list up from its own height to 0, and hiding slides it back down by
        // the same distance.
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterListLayout, "translationY", show ? filterListLayout.getHeight() : 0.0f, show ? 0.0f : filterListLayout.getHeight());
        animator.setDuration(120);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    // Made visible at the start of the animation, so the slide up can be seen.
                    filterListLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // Hidden only after the slide ends or is cancelled; INVISIBLE rather than GONE
                    // keeps the list laid out, so getHeight still gives the slide distance next
                    // time.
                    filterListLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (!show) {
                    filterListLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.start();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCameraIndexChanged(int index) {

    }

    @Override
    public void onSwipe(int which) {

    }



    //更新布局信息并记录当前模式
    public void updateLayoutParams(int width,int height,int mode){

        currentMode = mode;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // The hook receives the new size only after the fields are stored, so it can read them as
        // well.
        onSurfaceLayout(surfaceWidth, surfaceHeight);

        Logger.debug("CubeRootView", "onSurfaceChanged updateLayoutParams surfWidth:" + width + " surfHeight:" + height);

    }


    //切换页面：更新布局、当前模式与shutter按钮样式
    public void setShutterMode(int mode){

        Size camSize = null;
        Point size = ScreenInfo.getScreenSize(activity);
        CameraInfo cameraInfo = CameraInfo.getInstance(activity);
        switch (mode) {
            case 0:
                // Pages 0 and 2 size the surface from the preview size and page 1 from the picture
                // size: a 1920x1080 size on a 1080-wide screen gives 1080 * 1080 / 1920 = 607.
                camSize = cameraInfo.getPreviewSize(0, size);
                updateLayoutParams(size.x,camSize.getHeight() * size.x / camSize.getWidth(),modeFilter);
                currentMode = modeFilter;
                shutterButton.setBackground(activity.getResources().getDrawable(R.drawable.camera_icon_shutter));
                break;
            case 1:
                camSize = cameraInfo.getPictureSize(0, size);
                updateLayoutParams(size.x,camSize.getHeight() * size.x / camSize.getWidth(),modeCapture);
                currentMode = modeCapture;
                shutterButton.setBackground(activity.getResources().getDrawable(R.drawable.camera_btn_takephoto));
                break;
            case 2:
                camSize = cameraInfo.getPreviewSize(0, size);
                updateLayoutParams(size.x,camSize.getHeight() * size.x / camSize.getWidth(),modeFilter);
                // Assigned after updateLayoutParams, so this value replaces the modeFilter passed
                // in the call.
                currentMode = modeRecord;
                shutterButton.setBackground(activity.getResources().getDrawable(R.drawable.camera_btn_takephoto));
                break;
            default:
                // Any page outside 0..2 throws before the indicator changes.
                throw new IllegalStateException("Unexpected value: " + mode);
        }

        // Gets the page index, not the mode, matching the indicator's order of labels.
        indicatorView.setCurrentIndex(mode);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }



}
