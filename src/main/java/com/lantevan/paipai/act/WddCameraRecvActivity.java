/*
 * Drives the receiving end of a video link: it draws an RTP stream from NativeVideoRtc onto a
 * gesture-aware surface, and it turns taps, swipes, seek bars and filter picks into JSON commands
 * sent over the same object's comm channel. onCreate builds the layout synchronously and ends with
 * getDefaultCodecInfo, which fills codecConfig from preferences. surfaceCreated then packs
 * codecConfig into an int, binds and connects RTP on port 19665 and opens a file server on 19889,
 * and surfaceDestroyed tears these down. EventBus delivers peer commands as strings, file-transfer
 * progress as RecordInfo and link statistics as ImageInfo, all handled on the main thread.
 */
package com.lantevan.paipai.act;

import app.common.util.BitmapUtil;
import app.camera.model.ImageInfo;
import app.camera.model.RecordInfo;
import app.crash.Logger;
import app.device.info.CountReport;
import app.device.info.ReportInfo;
import app.device.info.TimingInfo;
import app.device.info.TransferInfo;
import app.dialog.DialogUtil;
import app.gallery.adapter.FilterAdapter;
import app.listener.view.BlinkTickListener;
import app.media.scan.FileUtils;
import app.media.scan.MediaReader;
import app.sensor.orientation.CameraInfo;
import app.lib.common.texture.encode.gesture.GestureListener;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.video.codec.ScreenInfo;
import app.video.filter.curve.FilterFactory;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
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

import com.lantevan.camera.CircleImageView;
import com.lantevan.camera.IndicatorView;
import com.lantevan.camera.RotateImageView;
import com.lantevan.modtrunk.media.khronos.cube.GestureSurfaceView;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the surface, gesture, click, seek bar and indicator listener, so each user
 * action arrives at one of its methods, and many of those end in a commSendString call on rtc.
 */
public class WddCameraRecvActivity extends Activity implements SurfaceHolder.Callback, GestureListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, IndicatorView.IndicatorListener
{
	public String mLogtag = "WddCameraRecvActivity_";

	public GestureSurfaceView glSurfaceView;
	public LinearLayout recordTimerLayout;
	public Button recordButton;
	public Chronometer recordTimer;
	public TextView zoomText;
	public TextView realtimeInfoView;

	public ImageView flashlightButton;
	public ImageView settingButton;
	public ImageView switchCameraButton;
	public ImageView exitButton;
	public RotateImageView shutterButton;
	public CircleImageView thumbnailView;
	public IndicatorView indicatorView;

	public RecyclerView filterListView;
	public FilterAdapter filterAdapter;
	public LinearLayout filterListLayout;
	public SeekBar brightSeekBar;
	public SeekBar beautySeekBar;

	public ObjectAnimator switchRotateAnimator;

	public Activity hostActivity;

	/**
	 * True between the two shutter taps on page 0 that start and stop recording; it picks which of
	 * codes 1131 and 1133 the next tap sends.
	 */
	public boolean bRecording = false;
	public boolean showRealtimeInfo = false;
	/**
	 * Mode values chosen by setCaptureMode: pages 0 and 2 use previewModeValue, and page 1 uses
	 * photoModeValue.
	 */
	public final int previewModeValue = 1;
	public final int photoModeValue = 2;
	public final int zoomModeValue = 3;

	/**
	 * These are defaults only; onCreate replaces both with the picture size from CameraInfo before
	 * sizing the surface.
	 */
	public int mSurfWidth = 1080;
	public int mSurfHeight = 1440;
	/**
	 * Current page, kept within 0..2 by onSwipe and also set directly by onCameraIndexChanged. It
	 * starts at 1, so the indicator opens on the second page and the shutter first sends code
	 * 1121.
	 */
	public int mCameraIndex = 1;

	/**
	 * Codec settings shared by two methods: getDefaultCodecInfo fills them, and surfaceCreated
	 * packs codecTime, rsoTime and gccTime into the RTP bind config and sends its json to the
	 * peer.
	 */
	public TimingInfo codecConfig = new TimingInfo();
	public FrameLayout bottomFrame;
	public RelativeLayout zoomLayout;
	public RelativeLayout surfaceMarginLayout;
	public View cubeVideoView;

	public LinearLayout renderControlsLayout;

	private void getDefaultCodecInfo()
	{
		// A stored value outside 0..350, or a missing one read as -1, is replaced by 140 and
		// written back, so later launches read the corrected value.
		int codecInt = PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1);
		if (codecInt < 0 || codecInt > 350)
		{
			codecInt = 140;
			PrefsHelper.getInstance().preferences.edit().putInt("pre_reso_type", 140).commit();
		}

		int codecType = 10;
		// The hundreds digit picks codecType and the last two digits are resoType. For 140
		// this gives 1 -> codecType 10 and resoType 40. For 250 it gives codecType 20 and
		// resoType 50. Any hundreds digit other than 1, including 0, gives 20.
		int codecDigit = codecInt / 100;
		if (codecDigit == 1)
		{
			codecType = 10;
		}
		else
		{
			codecType = 20;
		}

		int resoType = codecInt % 100;

		// AppUtils.anetType is passed along with the two decoded parts. The log then reads them
		// back as codecTime and rsoTime, the same fields surfaceCreated uses.
		codecConfig.buildJson(codecType, resoType, AppUtils.anetType);
		if (codecConfig != null)
		{
			Logger.debug(mLogtag, "recv codecType:" + codecConfig.codecTime + " resoType:" + codecConfig.rsoTime);
		}
		// realtimeInfoView must already be found, which holds because onCreate calls this method
		// last. The flag also gates the toasts in onFileTransportEvent and every update in
		// onNetStatusEvent.
		showRealtimeInfo = AppUtils.debugMode;
		realtimeInfoView.setVisibility(showRealtimeInfo?View.VISIBLE:View.GONE);
		Logger.info(mLogtag, "show realtime info:" + showRealtimeInfo);
	}

	/**
	 * Singleton handle used for the RTP stream, for the comm channel that carries the JSON
	 * commands, and for file fetches.
	 */
	public NativeVideoRtc rtc = NativeVideoRtc.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/*remove status bar*/
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		/*keep screen on*/
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Window brightness is set to 0.6 of full for this window only, through BitmapUtil.
		BitmapUtil.setWindowBrightness(0.6f, this);

		// Registered before any view is found; onDestroy unregisters it, and the three @Subscribe
		// methods below are the handlers it receives.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_cube_surface);
		cubeVideoView = findViewById(R.id.cube_video);
		hostActivity = this;

		// The surface callbacks and gestures are hooked up here, outside the runnable;
		// surfaceCreated is what later starts the stream.
		glSurfaceView = findViewById(R.id.glsurfaceview_camera);
		glSurfaceView.getHolder().addCallback(this);
		glSurfaceView.setGestureListener(this);
		// onCreate runs on the main thread, so runOnUiThread executes this runnable at once, and
		// every view below is ready before onCreate returns.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				filterListView = cubeVideoView.findViewById(R.id.filter_listView);
				filterListLayout = cubeVideoView.findViewById(R.id.layout_filter_list);
				bottomFrame = cubeVideoView.findViewById(R.id.lay_bottom_frame);
				renderControlsLayout = cubeVideoView.findViewById(R.id.layout_render_controls);
				zoomLayout = cubeVideoView.findViewById(R.id.layout_zoom);
				surfaceMarginLayout = cubeVideoView.findViewById(R.id.surface_magintop);

				Point screenSize = ScreenInfo.getScreenSize(hostActivity);
				// topMenuHeight starts as a third of the screen width and is used only to decide
				// bLargeHeight. On a 1080x2340 screen it is 360, the bottom is 1440 and the middle
				// is 900, and 900/360 = 2 sets the flag. On a 1080x1920 screen the middle is 480,
				// and 480/360 = 1 leaves it false, because the division is integer.
				int topMenuHeight = screenSize.x / 3;
				int bottomHeight = topMenuHeight * 4;
				int middleHeight = screenSize.y - bottomHeight;
				boolean bLargeHeight = false;
				if (middleHeight / topMenuHeight >= 2) {
					bLargeHeight = true;
				}
				// From here on topMenuHeight is a fixed 48 dp. It becomes the extra gap below the
				// surface when bLargeHeight is set, and a third of it becomes the left margin of
				// the render controls.
				topMenuHeight = ScreenInfo.dpToPx(hostActivity, 48);
				if (!bLargeHeight) {
					((RelativeLayout.LayoutParams) surfaceMarginLayout.getLayoutParams()).topMargin = 0;
				}
				CameraInfo cameraInfo = CameraInfo.getInstance(hostActivity);
				/*adjust surfaceview size according to camera's picture size*/
				Size pictureSize = cameraInfo.getPictureSize(0, screenSize);
				// The surface keeps the picture's aspect ratio at full screen width: height =
				// mSurfHeight * screenWidth / mSurfWidth. A 1080x1440 picture on a 1080-wide
				// screen gives 1440; a 1440x1080 picture gives 810.
				mSurfWidth = pictureSize.getWidth();
				mSurfHeight = pictureSize.getHeight();
				int surfViewWidth = screenSize.x;
				int surfViewHeight = mSurfHeight * screenSize.x / mSurfWidth;

				RelativeLayout.LayoutParams glSurfParam = (RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
				glSurfParam.width = surfViewWidth;
				glSurfParam.height = surfViewHeight;
				glSurfaceView.setLayoutParams(glSurfParam);

				// The bottom frame starts right under the surface, plus 48 dp when bLargeHeight is
				// set.
				RelativeLayout.LayoutParams bottomFlmLayout = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
				bottomFlmLayout.width = screenSize.x;
				bottomFlmLayout.setMargins(0, surfViewHeight + (bLargeHeight?topMenuHeight:0), 0, 0);
				bottomFrame.setLayoutParams(bottomFlmLayout);

				// The zoom layout's top margin puts it 60 dp (twice 30 dp) above the bottom of the
				// surface.
				RelativeLayout.LayoutParams layZoomLayParam = (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();
				int bottomMenuHeight = ScreenInfo.dpToPx(hostActivity, 30);
				layZoomLayParam.setMargins(0,
						surfViewHeight - bottomMenuHeight*2,
						0, 0);

				RelativeLayout.LayoutParams layRenderParam = (RelativeLayout.LayoutParams) renderControlsLayout.getLayoutParams();
				// bottomMenuHeight is reused at 84 dp, so the render controls sit 168 dp above the
				// bottom of the surface and 16 dp from the left.
				bottomMenuHeight = ScreenInfo.dpToPx(hostActivity, 84);
				layRenderParam.setMargins(topMenuHeight/3,
						surfViewHeight - bottomMenuHeight*2,
						0, 0);
				renderControlsLayout.setLayoutParams(layRenderParam);

				cubeVideoView.findViewById(R.id.btn_camera_filter).setOnClickListener(WddCameraRecvActivity.this);
				cubeVideoView.findViewById(R.id.btn_camera_bright).setOnClickListener(WddCameraRecvActivity.this);
				cubeVideoView.findViewById(R.id.btn_camera_beauty).setOnClickListener(WddCameraRecvActivity.this);
				switchCameraButton = cubeVideoView.findViewById(R.id.btn_camera_switch);
				switchCameraButton.setOnClickListener(WddCameraRecvActivity.this);
				exitButton = cubeVideoView.findViewById(R.id.iv_exit);
				exitButton.setOnClickListener(WddCameraRecvActivity.this);
				flashlightButton = cubeVideoView.findViewById(R.id.btn_flashlight);
				flashlightButton.setOnClickListener(WddCameraRecvActivity.this);
				settingButton = cubeVideoView.findViewById(R.id.btn_setting);
				settingButton.setOnClickListener(WddCameraRecvActivity.this);
				shutterButton = cubeVideoView.findViewById(R.id.btn_shutter);
				shutterButton.setOnClickListener(WddCameraRecvActivity.this);
				thumbnailView = cubeVideoView.findViewById(R.id.thumbnail);
				thumbnailView.setOnClickListener(WddCameraRecvActivity.this);
				// Needs thumbnailView, so it can only run after the lookup above.
				refreshThumbnail();
				indicatorView = cubeVideoView.findViewById(R.id.indicator_view);
				// Each string of R.array.indicator_camera becomes one page name, and the indicator
				// starts on mCameraIndex, which onSwipe keeps within 0..2.
				String indicatorWords[] = hostActivity.getResources().getStringArray(R.array.indicator_camera);
				for (int i = 0; i < indicatorWords.length; i++) {
					indicatorView.addIndicator(indicatorWords[i]);
				}
				indicatorView.setIndicatorListener(WddCameraRecvActivity.this);
				indicatorView.setCurrentIndex(mCameraIndex);

				LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
				layoutManager.setOrientation(RecyclerView.HORIZONTAL);
				filterListView.setLayoutManager(layoutManager);

				filterAdapter = new FilterAdapter(hostActivity, FilterFactory.filters);
				filterListView.setAdapter(filterAdapter);
				// Each pick sends its list position to the peer through filterListener.
				filterAdapter.listener = filterListener;

				// One full 0 to 360 degree turn of the switch button over 300 ms, with no repeat.
				switchRotateAnimator = ObjectAnimator.ofFloat(switchCameraButton, "rotation", 0.0f, 360.0f);
				switchRotateAnimator.setDuration(300);
				switchRotateAnimator.setRepeatCount(0);

				recordTimerLayout = cubeVideoView.findViewById(R.id.ll_record_timer);
				recordTimerLayout.setOnClickListener(WddCameraRecvActivity.this);
				recordButton = cubeVideoView.findViewById(R.id.btn_record);
				recordTimer = cubeVideoView.findViewById(R.id.record_time);
				recordTimer.setOnChronometerTickListener(new BlinkTickListener(WddCameraRecvActivity.this));

				zoomText = cubeVideoView.findViewById(R.id.tv_zoom);
				zoomText.setOnClickListener(WddCameraRecvActivity.this);
				realtimeInfoView = cubeVideoView.findViewById(R.id.tv_show_realtime);

				beautySeekBar = cubeVideoView.findViewById(R.id.seekbar_beauty);
				// beautyMax and brightnessDefault are declared further down, but they are instance
				// fields, so their values 5 and 80 are set at construction, before this runs.
				beautySeekBar.setMax(beautyMax);
				beautySeekBar.setProgress(0);
				// The listener is attached after setMax and setProgress, so these start values are
				// not sent to the peer.
				beautySeekBar.setOnSeekBarChangeListener(WddCameraRecvActivity.this);
				Bitmap originBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.seekbar_thumb);

				// The thumb is a square one seventh of the screen width, 154 px on a 1080-wide
				// screen. A bitmap with no density is given the display metrics as its target
				// density.
				int scaleSize = screenSize.x / 7;
				Bitmap bitmap = Bitmap.createScaledBitmap(originBitmap, scaleSize, scaleSize, true);
				BitmapDrawable thumb = new BitmapDrawable(bitmap);

				if (thumb.getBitmap().getDensity() == Bitmap.DENSITY_NONE)
				{
					thumb.setTargetDensity(hostActivity.getResources().getDisplayMetrics());
				}
				beautySeekBar.setThumb(thumb);

				brightSeekBar = cubeVideoView.findViewById(R.id.seekbar_bright);
				// The range is 0..160 with 80 in the middle, so onProgressChanged sends offsets
				// from -80 to 80, and 0 at the start position.
				brightSeekBar.setMax(brightnessDefault * 2);
				brightSeekBar.setProgress(brightnessDefault);
				brightSeekBar.setOnSeekBarChangeListener(WddCameraRecvActivity.this);
				originBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.seekbar_thumb);
				scaleSize = screenSize.x / 7;
				bitmap = Bitmap.createScaledBitmap(originBitmap, scaleSize, scaleSize, true);
				thumb = new BitmapDrawable(bitmap);
				if (thumb.getBitmap().getDensity() == Bitmap.DENSITY_NONE)
				{
					thumb.setTargetDensity(hostActivity.getResources().getDisplayMetrics());
				}
				brightSeekBar.setThumb(thumb);

				Log.d(mLogtag, "onSurfaceChanged sceenWid:" + screenSize.x + " sceenHei:" + screenSize.y + " surfWid:" + surfViewWidth + " surfhei:" + surfViewHeight
						+ " topMenuHeight:" + topMenuHeight + " bLargeHeight:" + bLargeHeight);
				// Must stay last: it shows or hides realtimeInfoView, which is looked up just
				// above.
				getDefaultCodecInfo();
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Code 1111 is sent to the peer as the activity goes away; the same code, when received in
		// onString, is what finishes this activity.
		String jsonString_command = CountReport.getInstance().buildCodeJson(1111);
		rtc.commSendString(jsonString_command, jsonString_command.length());

		EventBus.getDefault().unregister(this);
		Logger.info(mLogtag, "onDestroy");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onString(String event)
	{
		// A null string is ignored; anything else is parsed into the shared CountReport singleton.
		if (event == null)
		{
			return;
		}
		CountReport.getInstance().parseJson(event);
		// The code is copied into a final local before the runnable, because a later parse
		// overwrites the singleton's fields. With ThreadMode.MAIN the runnable runs at once.
		final int code = CountReport.getInstance().code;
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (code)
				{
					case 1111:
						WddCameraRecvActivity.this.finish();
						break;
					// For 1321 the content is parsed as a TransferInfo. Its name is saved under
					// prefer_nail_to_photo, which getRemotePhotoPath and the thumbnail tap read
					// later, and its path is fetched from the peer into lastnail.jpg, the file
					// refreshThumbnail shows.
					case 1321:
					{
						String countInfo = CountReport.getInstance().content;
						TransferInfo.getInstance().parseJson(countInfo);
						PrefsHelper.getInstance().preferences.edit().putString("prefer_nail_to_photo", TransferInfo.getInstance().name).commit();
						String remotePath = TransferInfo.getInstance().path;
						// The fetch targets port 19889 on the peer, the same port this side uses
						// for its own file server. It passes 101, the value that the first branch
						// of onFileTransportEvent matches in info.x.
						String saveFolder = FileUtils.getRecvnailDirPath();
						String tmpFile = saveFolder + "/lastnail.jpg";
						/*start thumbnail transmission*/
						rtc.actorFileFetchAuto(rtc.getRemoteAddr(), 19889, 100,
								101, remotePath, tmpFile);
						Logger.debug(mLogtag, "actorFile actorFileFetchAuto" + " remoteAddr:" + rtc.getRemoteAddr() + " port:"
								+ 19889 + " remoteNailPath:" + remotePath + " saveNailPath:" + tmpFile);
					}
					break;
				}
			}
		});
	}

	/**
	 * Built as a field initializer, but hostActivity is read only when a filter is picked, after
	 * onCreate has set it. Each pick sends code 3021 with the list position.
	 */
	public FilterAdapter.OnFilterSelectedListener filterListener = new FilterAdapter.OnFilterSelectedListener()
	{

		@Override
		public void onFilterSelected(final int position)
		{
			hostActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String jsonString_filter = ReportInfo.getInstance().buildJson(3021, position);
					rtc.commSendString(jsonString_filter, jsonString_filter.length());
				}
			});

		}
	};

	/**
	 * Pinch zoom from the gesture surface sends its value with code 1161, the same code the zoom
	 * text tap uses, and shows the given label.
	 */
	@Override
	public void onZoom(int zoomValue, String format)
	{
		String jsonString_zoom = ReportInfo.getInstance().buildJson(1161, zoomValue);
		rtc.commSendString(jsonString_zoom, jsonString_zoom.length());
		zoomText.setText(format);
		Logger.warn(mLogtag, "onZoomUpdate value:" + zoomValue);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Logger.debug(mLogtag, "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// When this runs on the main thread the runnable executes at once. It stops receiving
		// before releasing the RTP binding and the file server, the reverse of the order
		// surfaceCreated uses.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				rtc.rtpRecvStopAndSavetime();
				rtc.rtpBindDestroy();
				rtc.actorFileServerRelease();
			}
		});

		Logger.debug(mLogtag, "surfaceDestroyed");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The whole receive path is set up each time the surface appears, because surfaceDestroyed
		// tears it down.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Without codecConfig, only the codec type 10 is sent, with no resolution or gcc
				// bits.
				int codecType = 10;
				int codeConfig = codecType;
				if (codecConfig != null)
				{
					codecType = codecConfig.codecTime;
					// A codecTime outside 10..20 falls back to 10.
					if (codecType > 20 || codecType < 10)
					{
						codecType = 10;
					}
					codeConfig = codecType;
					/*pack resolution type and gcc type into the codec config*/
					int gccType = codecConfig.gccTime;
					int resoType = codecConfig.rsoTime;
					// Packed layout: bits 0-7 hold the codec type, bits 8-15 hold resoType, and
					// bits 16 and up hold gccType. codecType 10, resoType 2 and gccType 25
					// give 10 | 512 | 1638400 = 1638922. A resoType above 255 would spill into the
					// gcc bits. Zero values and gcc types above 30 are left out.
					if (resoType > 0)
					{
						codeConfig |= resoType << 8;
					}
					if (gccType > 0 && gccType <= 30)
					{
						codeConfig |= gccType << 16;
					}
				}
				// Binds RTP port 19665 on all local interfaces with the packed config, then feeds
				// received video into this surface before connecting to the peer's address on the
				// same port.
				rtc.rtpBindCreate("0.0.0.0", 19665, codeConfig);

				rtc.rtpRecvStart(holder.getSurface());

				/*using rtp protocol by default*/
				String remoteAddr = rtc.getRemoteAddr();
				rtc.rtpRemoteConnect(remoteAddr, 19665);
				// The codec JSON is sent only if the comm channel is already up; codecConfig.json
				// here is what getDefaultCodecInfo built.
				if (NativeVideoRtc.getInstance().isCommStarted())
				{
					String con = CountReport.getInstance().buildJson(1101, codecConfig.json.toString());
					NativeVideoRtc.getInstance().commSendString(con, con.length());
				}

				// The file server also uses 19889 on all interfaces, and the returned port is only
				// logged.
				int bindFilePort = rtc.actorFileServerCreate("0.0.0.0", 19889);

				Logger.debug(mLogtag, "recv surfaceCreated codeType:" + codecType + " fileBindPort:" + bindFilePort);
			}
		});
	}


	public int beautyMax = 5;
	public int brightnessDefault = 80;

	/**
	 * Shows the last thumbnail fetched from the peer, lastnail.jpg in the receive folder. Without
	 * storage permission the view is cleared and the progress is left as it was. Otherwise the
	 * file is decoded, or MediaReader's default thumbnail is used when the file is missing, and
	 * the progress is reset to 0 and redrawn.
	 */
	public final void refreshThumbnail()
	{
		if (!MediaReader.hasStoragePermission(this))
		{
			thumbnailView.setImageBitmap(null);
			return;
		}
		String saveFolder = FileUtils.getRecvnailDirPath();
		File thumbnailFile = new File(saveFolder + "/lastnail.jpg");
		if (thumbnailFile.exists())
		{
			String filepath = thumbnailFile.getPath();
			String extension = filepath.substring(filepath.lastIndexOf(".") + 1);
			if (extension.equals("jpg"))
			{
				Bitmap originBitmap = BitmapFactory.decodeFile(filepath);
				thumbnailView.setImageBitmap(originBitmap);
			}
		}
		else
		{
			/*set default thumbnail*/
			thumbnailView.setImageBitmap(MediaReader.getInstance().loadThumbnail(this));
		}
		thumbnailView.progress = 0;
		thumbnailView.invalidate();
	}

	/**
	 * Resizes the surface for a page and tells the peer with code 1181. Pages 0 and 2 use the
	 * preview size and page 1 the picture size, each scaled to full width: a 1920x1080 preview on
	 * a 1080-wide screen gives 1080*1080/1920 = 607. Any other value only moves the indicator and
	 * sends 1181, with no resize.
	 */
	public void setCaptureMode(int curMode)
	{
		Point screenSize = ScreenInfo.getScreenSize(hostActivity);
		CameraInfo cameraInfo = CameraInfo.getInstance(hostActivity);
		int surfViewWidth = screenSize.x;
		int surfViewHeight = screenSize.x;
		int mode = previewModeValue;
		if (curMode == 0)
		{
			Size previewSize = cameraInfo.getPreviewSize(0, screenSize);
			surfViewWidth = screenSize.x;
			surfViewHeight = previewSize.getHeight() * screenSize.x / previewSize.getWidth();
			mode = previewModeValue;
			shutterButton.setBackground(hostActivity.getResources().getDrawable(R.drawable.camera_icon_shutter));
		}
		else if (curMode == 1)
		{
			Size pictureSize = cameraInfo.getPictureSize(0, screenSize);
			surfViewWidth = screenSize.x;
			surfViewHeight = pictureSize.getHeight() * screenSize.x / pictureSize.getWidth();
			mode = photoModeValue;
			shutterButton.setBackground(hostActivity.getResources().getDrawable(R.drawable.camera_btn_takephoto));
		}
		else if (curMode == 2)
		{
			Size videoSize = cameraInfo.getPreviewSize(0, screenSize);

			surfViewWidth = screenSize.x;
			surfViewHeight = videoSize.getHeight() * screenSize.x / videoSize.getWidth();

			mode = previewModeValue;
			shutterButton.setBackground(hostActivity.getResources().getDrawable(R.drawable.camera_btn_takephoto));
		}
		else
		{
			indicatorView.setCurrentIndex(curMode);
			String jsonString_CameraCap = ReportInfo.getInstance().buildJson(1181, curMode);
			rtc.commSendString(jsonString_CameraCap, jsonString_CameraCap.length());
			return;
		}
		setSurfaceSize(surfViewWidth, surfViewHeight, mode);

		indicatorView.setCurrentIndex(curMode);
		String jsonString_CameraCap = ReportInfo.getInstance().buildJson(1181, curMode);
		rtc.commSendString(jsonString_CameraCap, jsonString_CameraCap.length());
	}

	public void setSurfaceSize(int surfViewWidth, int surfViewHeight, int mode)
	{
		// The cast requires glSurfaceView to sit in a RelativeLayout; only width and height are
		// applied.
		RelativeLayout.LayoutParams glSurfParam = (RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
		glSurfParam.width = surfViewWidth;
		glSurfParam.height = surfViewHeight;
		glSurfaceView.setLayoutParams(glSurfParam);

		Logger.debug(mLogtag, "onSurfaceChanged updateLayoutParams surfWidth:" + surfViewWidth + " surfHeight:" + surfViewHeight);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The beauty and bright bars exclude each other: opening one hides the other, and
			// tapping a bar's own button again toggles it between VISIBLE and GONE.
			case R.id.btn_camera_beauty:
			{
				if (brightSeekBar.getVisibility() == View.VISIBLE)
				{
					brightSeekBar.setVisibility(View.GONE);
				}
				beautySeekBar.setVisibility(beautySeekBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
			break;
			case R.id.btn_camera_filter:
			{
				// Only opens the list; a tap on the surface closes it.
				toggleFilterList(true);
			}
			break;
			case R.id.btn_camera_switch:
			{
				// Nothing changes locally; only code 1171 is sent.
				String jsonString_CameraSwt = CountReport.getInstance().buildCodeJson(1171);
				rtc.commSendString(jsonString_CameraSwt, jsonString_CameraSwt.length());
				Logger.debug(mLogtag, "btn_camera_switch");
			}
			break;
			case R.id.iv_exit:
			{
				this.finish();
			}
			break;
			case R.id.btn_camera_bright:
			{
				if (beautySeekBar.getVisibility() == View.VISIBLE)
				{
					beautySeekBar.setVisibility(View.GONE);
				}
				brightSeekBar.setVisibility(brightSeekBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
			break;
			case R.id.thumbnail:
			{
				// If the photo named by prefer_nail_to_photo is already in the history folder, it
				// is opened at once. Otherwise it is fetched from port 19889 into that same path,
				// passing 102, the value that the second branch of onFileTransportEvent matches
				// before it opens the file.
				String remotePath = PrefsHelper.getInstance().preferences.getString("prefer_nail_to_photo", "");
				String tmpFile = getRemotePhotoPath();
				File file = new File(tmpFile);
				if (file.exists())
				{
					/*launch photo view activity*/
					Intent intent = new Intent().setClass(this, PhotoesViewActivity.class);
					intent.putExtra("view", 1);
					intent.putExtra("filepath", tmpFile);
					startActivity(intent);
				}
				else
				{
					/*start photo transmission*/
					rtc.actorFileFetchAuto(rtc.getRemoteAddr(), 19889, 120,
							102, remotePath, tmpFile);
				}
			}
			break;
			case R.id.btn_shutter:
			{
				// On page 1 each tap sends 1121. On page 0 taps alternate between 1131, which
				// shows and restarts the timer, and 1133, which stops and hides it. Page 2 sends
				// nothing.
				if (mCameraIndex == 1)
				{
					String jsonString_CameraPic = CountReport.getInstance().buildCodeJson(1121);
					rtc.commSendString(jsonString_CameraPic, jsonString_CameraPic.length());
				}
				else if (mCameraIndex == 0)
				{
					if (!bRecording)
					{
						String jsonString_CameraCap = CountReport.getInstance().buildCodeJson(1131);
						rtc.commSendString(jsonString_CameraCap, jsonString_CameraCap.length());

						shutterButton.setBackground(getResources().getDrawable(R.drawable.camera_record_start));
						bRecording = true;
						recordButton.setAlpha(1.0f);
						recordTimer.setVisibility(View.VISIBLE);
						recordTimer.setBase(SystemClock.elapsedRealtime());//计时器清零
						recordTimer.start();
					}
					else if (bRecording)
					{
						String jsonString_CameraCap = CountReport.getInstance().buildCodeJson(1133);
						rtc.commSendString(jsonString_CameraCap, jsonString_CameraCap.length());

						shutterButton.setBackground(getResources().getDrawable(R.drawable.camera_record_stop));
						bRecording = false;
						recordTimer.stop();
						// The base is reset again on stop, so the hidden timer reads zero.
						recordTimer.setBase(SystemClock.elapsedRealtime());
						recordTimer.setVisibility(View.INVISIBLE);
						recordButton.setAlpha(0.0f);
					}
				}
			}
			break;
			case R.id.btn_flashlight:
			{
				String jsonString_FlashLight = CountReport.getInstance().buildCodeJson(1141);
				rtc.commSendString(jsonString_FlashLight, jsonString_FlashLight.length());
				Logger.debug(mLogtag, "btn_flashlight");
			}
			break;
			case R.id.tv_zoom:
			{
				// toggleZoom returns the new zoom value, which is sent with code 1161 like a pinch
				// zoom, and the zoom util's label is shown.
				int progress = glSurfaceView.getZoomUtil().toggleZoom();
				String jsonString_zoom = ReportInfo.getInstance().buildJson(1161, progress);
				rtc.commSendString(jsonString_zoom, jsonString_zoom.length());
				zoomText.setText(glSurfaceView.getZoomUtil().label);
				Logger.debug(mLogtag, "cameraZoom ZoomTimes:" + progress);
			}
			break;
		}
	}

	/**
	 * Tracks progress of the fetches started in onString and by the thumbnail tap. info.x picks
	 * the file, 101 for the thumbnail and 102 for the photo, and info.width picks the status. 601
	 * sets info.ratio, truncated to int, as the progress maximum, 611 as the current progress, 621
	 * shows the result, and 680 only toasts in debug mode; other values are only logged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFileTransportEvent(final RecordInfo info)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (info.x)
				{
					case 101:
					{
						switch (info.width)
						{
							case 621:
							{
								/*update thumbnail*/
								refreshThumbnail();

								if (showRealtimeInfo)
								{
									DialogUtil.showToast(hostActivity, "filename:" + (info.label) + " size:" + info.ratio);
								}
							}
							break;
							case 601:
							{
								/*set progress maximum*/
								thumbnailView.maxProgress = (int) info.ratio;
							}
							break;
							case 611:
							{
								/*update progress*/
								thumbnailView.progress = (int) info.ratio;
								thumbnailView.invalidate();
							}
							break;
							case 680:
							{
								if (showRealtimeInfo)
								{
									DialogUtil.showToast(hostActivity, "Thumbnail no exist.");
								}
							}
							break;
						}
					}
					break;
					case 102:
					{
						switch (info.width)
						{
							case 621:
							{
								/*show received photo*/
								String fileName = getRemotePhotoPath();
								// The photo is opened from the same path getRemotePhotoPath gave
								// the fetch, and then the thumbnail's progress is cleared.
								Intent intent = new Intent().setClass(WddCameraRecvActivity.this, PhotoesViewActivity.class);
								intent.putExtra("view", 1);
								intent.putExtra("filepath", fileName);
								startActivity(intent);
								/*close progressbar*/
								thumbnailView.progress = 0;
								thumbnailView.invalidate();

								if (showRealtimeInfo)
								{
									DialogUtil.showToast(hostActivity, "filename:" + (info.label) + " size:" + info.ratio);
								}
							}
							break;
							case 601:
							{
								/*set progress maximum*/
								thumbnailView.maxProgress = (int) info.ratio;
							}
							break;
							case 611:
							{
								/*update progress*/
								thumbnailView.progress = (int) info.ratio;
								thumbnailView.invalidate();
							}
							break;
							case 680:
							{
								if (showRealtimeInfo)
								{
									DialogUtil.showToast(hostActivity, "Photo no exist.");
								}
							}
							break;
						}
					}
					break;
				}
				Logger.debug(mLogtag, "onFileTransportEvent" + " fileType:" + info.x + " status:" + info.width + " totalsize:" + info.ratio);
			}
		});
	}

	/**
	 * Updates the text only when showRealtimeInfo is set. fps comes from event.right, the rtt
	 * value is event.left divided by 1000, and a bitrate line from event.top is added only when it
	 * is non-zero.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetStatusEvent(final ImageInfo event)
	{
		if (showRealtimeInfo)
		{
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String netStat = "fps:" + event.right + " rtt:" + event.left / 1000;
					if (event.top != 0)
					{
						netStat += "\nbitrate:" + event.top;
					}
					realtimeInfoView.setText(netStat);
				}
			});
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Slides the filter list by its own height over 120 ms. Opening moves translationY from the
	 * height to 0 and makes the list visible at the start; closing moves it from 0 to the height
	 * and makes it INVISIBLE at the end or on cancel. A request for the state the list is already
	 * in returns at once, so repeated taps start no animation.
	 */
	public void toggleFilterList(boolean open)
	{
		if ((filterListLayout.getVisibility() == View.VISIBLE && open) || (filterListLayout.getVisibility() != View.VISIBLE) && !open)
		{
			return;
		}
		float from = open ? filterListLayout.getHeight() : 0;
		float to = !open ? filterListLayout.getHeight() : 0;
		ObjectAnimator anim = ObjectAnimator.ofFloat(filterListLayout, "translationY", from, to);
		anim.setDuration(120);
		anim.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				if (open)
				{
					filterListLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (!open)
				{
					filterListLayout.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				if (!open)
				{
					filterListLayout.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{

			}
		});
		anim.start();
	}

	@Override
	public void onTap(float x, float y)
	{
		// A tap on the surface dismisses every panel opened from the buttons: the filter list and
		// both seek bars.
		toggleFilterList(false);
		if (brightSeekBar.getVisibility() == View.VISIBLE)
		{
			brightSeekBar.setVisibility(View.GONE);
		}
		if (beautySeekBar.getVisibility() == View.VISIBLE)
		{
			beautySeekBar.setVisibility(View.GONE);
		}
	}

	public void onGestureStateChanged(int state)
	{

	}

	@Override
	public void onCancel()
	{

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Runs for every change, since fromUser is not checked. Brightness goes out as an offset
		// from 80 with code 3011, and beauty as the raw 0..5 value with code 3001.
		if (seekBar == brightSeekBar)
		{
			String jsonString_brithness = ReportInfo.getInstance().buildJson(3011, progress - brightnessDefault);
			rtc.commSendString(jsonString_brithness, jsonString_brithness.length());
		}
		else if (seekBar == beautySeekBar)
		{
			String jsonString_beauty = ReportInfo.getInstance().buildJson(3001, progress);
			rtc.commSendString(jsonString_beauty, jsonString_beauty.length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}


	@Override
	public void onSwipe(int position)
	{
		// Position 1 moves to the next page and position 2 to the previous one, within 0..2; at
		// either end, or for any other position, nothing changes and nothing is sent. From page 1,
		// a position-1 swipe goes to page 2 and calls setCaptureMode(2).
		Logger.warn(mLogtag, "mCameraScroller right index:" + position);
		switch (position)
		{
			default:
			{
			}
			break;
			case 1:
			{
				if (mCameraIndex < 2)
				{
					mCameraIndex++;
					setCaptureMode(mCameraIndex);
					Logger.warn(mLogtag, "mCameraScroller right index:" + mCameraIndex);
				}
			}
			break;
			case 2:
			{
				if (mCameraIndex > 0)
				{
					mCameraIndex--;
					setCaptureMode(mCameraIndex);
					Logger.warn(mLogtag, "mCameraScroller left index:" + mCameraIndex);
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(float step)
	{

	}

	/**
	 * A tap on a page name selects that page here and on the peer.
	 */
	@Override
	public void onCameraIndexChanged(int index)
	{
		// The index is not range-checked here: values 0..2 resize the surface, and other values
		// reach only the last branch of setCaptureMode.
		mCameraIndex = index;
		setCaptureMode(index);
	}


	/**
	 * Maps the remote name stored by onString to a local file. Only the part after the last '/' is
	 * kept and placed in the history folder, so a/b/IMG_1.jpg becomes the history folder's
	 * IMG_1.jpg, and a name without '/' is used whole.
	 */
	public final String getRemotePhotoPath()
	{
		String remotePath = PrefsHelper.getInstance().preferences.getString("prefer_nail_to_photo", "");

		Logger.error(mLogtag, "remote photoPath:" + remotePath);
		remotePath = remotePath.substring(remotePath.lastIndexOf("/") + 1);
		String fileName = FileUtils.getHistoryDirPath() + "/" + remotePath;

		return fileName;
	}

}
