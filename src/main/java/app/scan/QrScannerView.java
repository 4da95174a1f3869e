package app.scan;

import a.c.b.j;
import a.c.b.k;
import a.c.b.l;
import a.c.b.n;
import a.c.b.o;

import app.core.App;
import app.listener.view.QrScanRunnable;
import app.crash.Logger;
import app.util.AppUtils;
import app.wifi.p2p.WifiDevice;
import app.wifi.p2p.WifiP2pController;
import app.common.util.BitmapUtil;
import app.util.TextBuilder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.QRCodeScannerActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * scan进行处理
 */
public class QrScannerView extends BaseScannerView {
    /**
     * Default format list, used whenever formats is null. It is filled once by the static block
     * and shared by every instance.
     */
    public static final List<a.c.b.a_2> supportedFormats= new ArrayList<>();

    // 实例定义对应的解码器
    public j decoder;

    /**
     * Null means the shared supportedFormats list is used; see getFormats.
     */
    public List<a.c.b.a_2> formats;
    /**
     * Set to null on the main thread once a code is found, so any later frame returns early.
     */
    public ResultHandler resultHandler;

    // 默认支持的解码格式
    static {
        supportedFormats.add(a.c.b.a_2.AZTEC);
        supportedFormats.add(a.c.b.a_2.CODABAR);
        supportedFormats.add(a.c.b.a_2.CODE_39);
        supportedFormats.add(a.c.b.a_2.CODE_93);
        supportedFormats.add(a.c.b.a_2.CODE_128);
        supportedFormats.add(a.c.b.a_2.DATA_MATRIX);
        supportedFormats.add(a.c.b.a_2.EAN_8);
        supportedFormats.add(a.c.b.a_2.EAN_13);
        supportedFormats.add(a.c.b.a_2.ITF);
        supportedFormats.add(a.c.b.a_2.MAXICODE);
        supportedFormats.add(a.c.b.a_2.PDF_417);
        supportedFormats.add(a.c.b.a_2.QR_CODE);
        supportedFormats.add(a.c.b.a_2.RSS_14);
        supportedFormats.add(a.c.b.a_2.RSS_EXPANDED);
        supportedFormats.add(a.c.b.a_2.UPC_A);
        supportedFormats.add(a.c.b.a_2.UPC_E);
        supportedFormats.add(a.c.b.a_2.UPC_EAN_EXTENSION);
    }

    // 构造函数,初始化解码器
    public QrScannerView(Context context) {
        super(context);
        initDecoder();
    }

    // 新建查扫描解码器，并设定扫描原理
    public final void initDecoder() {
        // Only the format list is put into the hint map here.
        Map<a.c.b.e, Object> hints = new EnumMap<a.c.b.e, Object>(a.c.b.e.class);
        // 设置支持的解码格式
        hints.put(a.c.b.e.POSSIBLE_FORMATS, getFormats());
        //实例初始化
        decoder = new j();
        // A fresh decoder is built on each call, so format changes apply only after this runs.
        decoder.d(hints);
    }

    /**
     * Returns the caller's list when one is set, otherwise the shared default list itself.
     */
    public Collection<a.c.b.a_2> getFormats() {
        if(formats == null) {
            return supportedFormats;
        }
        return formats;
    }

    /**
     * The formats are read only in initDecoder, hence the rebuild. Passing null goes back to the
     * defaults.
     */
    public void setFormats(List<a.c.b.a_2> formats) {
        this.formats = formats;
        // 重新初始化解码器
        initDecoder();
    }
    // 设置显示 scan试图的结果句柄
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    // 定义针对预览帧回调时的处理逻辑，从camera激活
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Without a handler the frame is dropped and no further frame is requested from here.
        if(resultHandler == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;


            // In landscape the frame is decoded exactly as delivered.
            byte[] rotatedData = data;
            // 判断是否是纵向显示，
            int orientation = BitmapUtil.getScreenOrientation(getContext());
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                // A 90 or 270 degree rotation swaps the decoded size, so a 640x480 preview is
                // decoded as 480x640.
                if(rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                Camera.Parameters parameters2 = camera.getParameters();
                Camera.Size size2 = parameters2.getPreviewSize();
                int once = size2.width; // current preview width
                int twice = size2.height;

                rotationCount = getRotationCount();
                // 如果是每次旋转90°，则循环进行矩阵变换
                if(rotationCount == 1 || rotationCount == 3) {
                    // Each pass turns the buffer 90 degrees. Source pixel (x, y) goes to row x,
                    // column twice-1-y. With once=4 and twice=3, index 1 moves to 1*3+3-0-1 = 5.
                    // Only the first once*twice bytes are copied, and the rest of the new buffer
                    // stays zero. Width and height then swap for the next pass.
                    for(int i = 0; i < rotationCount; i++) {
                        byte[] rotated = new byte[rotatedData.length];
                        for (int y = 0; y < twice; y++) {
                            for (int x = 0; x < once; x++)
                                rotated[x * twice + twice - y - 1] = rotatedData[x + y * once];
                        }
                        rotatedData = rotated;
                        // 赋值调换
                        int tmp = once;
                        once = twice;
                        twice = tmp;
                    }
                }
            }
            // 创建亮度数据源
            l sourceData = buildLuminanceSource(rotatedData, width, height);
            o rawResult = null;
            //本地图片信息初始化
            if(sourceData != null) {
                a.c.b.c bitmap = new a.c.b.c(new a.c.b.u.h(sourceData));
                try {
                    //进行解码
                    if (decoder.b == null) {
                        decoder.d(null);
                    }
                    // n, NullPointerException and ArrayIndexOutOfBoundsException all leave
                    // rawResult null, which leads to the second attempt.
                    rawResult = decoder.c(bitmap);
                } catch(n re) {
                    // continue
                } catch (NullPointerException npe) {
                } catch (ArrayIndexOutOfBoundsException aoe) {

                } finally {
                    decoder.b();
                }

                // Second attempt on a.c.b.h built from the same source. Only k is caught here;
                // anything else reaches the outer catch.
                if (rawResult == null) {
                    a.c.b.h invertedSource = new a.c.b.h(sourceData);
                    bitmap = new a.c.b.c(new a.c.b.u.h(invertedSource));
                    try {
                        if (decoder.b == null) {
                            decoder.d(null);
                        }
                        rawResult = decoder.c(bitmap);
                    } catch (k re) {
                        // continue
                    } finally {
                        decoder.b();
                    }
                }
            }
            // 获取当前显示的二维码信息
            final o finalRawResult = rawResult;
            // A result is handled on the main thread because views and the activity are touched.
            // With no result, the one-shot callback is registered again to get the next frame.
            if(finalRawResult != null) {
                // Set the result handler to null to discard subsequent calls to onPreviewFrame.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The handler is read and cleared before anything else. If several
                        // runnables are queued, only the first one acts.
                        ResultHandler tmpResultHandler = resultHandler;
                        resultHandler = null;
                        // 停止相机预览
                        CameraPreview cameraPreview = preview;
                        if (cameraPreview != null) {
                            cameraPreview.stopCameraPreview();
                        }
                        if(tmpResultHandler != null) {
                            String contents = finalRawResult.a;
                            finalRawResult.d.toString();
                            // The handler must be a QRCodeScannerActivity, otherwise this cast
                            // throws.
                            QRCodeScannerActivity activity = (QRCodeScannerActivity) tmpResultHandler;
                            Logger.info("QRCodeScannerActivity", "qrcode contents length:" + contents.length());
                            // In rawMode the text is shown unchanged. Otherwise it is read as
                            // "...?mn=..&sn=..&ps=..&dt=..&vc=..&fr=..&po=..".
                            if (activity.rawMode) {
                                activity.showResult(contents);
                            } else {
                                // 解析二维码中 ? 之后的参数
                                String[] parts = contents.split("\\?");
                                if (parts.length >= 2) {
                                    activity.devName = activity.getParam(parts[1], "&", "mn");
                                    activity.sn = activity.getParam(parts[1], "&", "sn");
                                    activity.password = activity.getParam(parts[1], "&", "ps");
                                    activity.devType = activity.getParam(parts[1], "&", "dt");
                                    String versionCode = activity.getParam(parts[1], "&", "vc");
                                    String frequency = activity.getParam(parts[1], "&", "fr");
                                    String po = activity.getParam(parts[1], "&", "po");
                                    // Missing keys keep the earlier value. Values that are present
                                    // must parse as integers, or parseInt throws.
                                    if (versionCode != null) {
                                        activity.versionCode = Integer.parseInt(versionCode);
                                    }
                                    if (frequency != null) {
                                        activity.frequency = Integer.parseInt(frequency);
                                    }
                                    if (po != null) {
                                        Integer.parseInt(po);
                                    }
                                    activity.snView.setText(activity.sn);
                                    // 两端版本号不一致时提示升级
                                    if (AppUtils.getVersionCode(activity) > activity.versionCode) {
                                        AppUtils.showToast(activity, activity.getString(R.string.update_her_app_first));
                                    } else if (AppUtils.getVersionCode(activity) < activity.versionCode) {
                                        AppUtils.showToast(activity, activity.getString(R.string.update_your_app_first));
                                    }
                                    // The password is always logged as a mask.
                                    TextBuilder.appendAndLog(TextBuilder.newBuilder("splitString:").append(" devname:")
                                            .append(activity.devName).append(" vc:").append(activity.versionCode)
                                            .append(" sn:").append(activity.sn).append(" ps:").append("***")
                                            .append(" dt:").append(activity.devType).append(" fr:"),
                                            activity.frequency, "QRCodeScannerActivity");
                                }
                                Handler delayHandler = new Handler();
                                Logger.info("QRCodeScannerActivity", "qrcode frequency reseion:"
                                        + TextBuilder.concat(" local:", WifiDevice.getInstance().getFrequency(), " her:")
                                        .append(activity.frequency).toString());
                                // 不支持5G时无法连接高频段设备
                                if (!WifiDevice.getInstance().is5GSupported() && activity.frequency > 4900) {
                                    activity.showResult(activity.getResources().getString(R.string.freq_issue));
                                } else {
                                    App app = App.getInstance();
                                    int result;
                                    try {
                                        // result is 0 when there is no service or the remote call
                                        // fails. It is only logged.
                                        if (app.service != null) {
                                            result = app.service.connect(activity.devName, activity.sn,
                                                    activity.password, 1);
                                        } else {
                                            result = 0;
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                        result = 0;
                                    }
                                    Logger.warn("QRCodeScannerActivity",
                                            TextBuilder.newBuilder("connect password:").append("***")
                                            .append(" devType:").append(activity.devType).append(" result:")
                                            .append(result).toString());
                                    Logger.debug("QRCodeScannerActivity",
                                            "localAddr:" + BitmapUtil.getLocalAddress(activity));
                                    // new Handler() here is bound to the main looper because this
                                    // runs on the main thread. QrScanRunnable runs 2000 ms later.
                                    delayHandler.postDelayed(new QrScanRunnable(activity), 2000L);
                                }
                            }
                        }
                    }
                });
            } else {
                // 没有结果继续监听
                camera.setOneShotPreviewCallback(this);
            }
        } catch(RuntimeException e) {
            // An exception caught here ends the frame without requesting another one.
            Log.e("ZXingScannerView", e.toString());
        }
    }

    /**
     * The crop rectangle is computed once under the lock and cached, and later frames reuse it. An
     * axis is scaled only when the preview is smaller than the viewfinder. For example, left 200
     * in a 1080-wide view over a 720-wide frame becomes 200*720/1080 = 133.
     */
    public l buildLuminanceSource(byte[] data, int width, int height) {
        // 计算预览中的取景框区域
        Rect rect;
        synchronized (this) {
            if (framingRectInPreview == null) {
                Rect framingRect = viewFinder.getFramingRect();
                int viewFinderWidth = viewFinder.getWidth();
                int viewFinderHeight = viewFinder.getHeight();
                if (framingRect == null || viewFinderWidth == 0 || viewFinderHeight == 0) {
                    // Nothing is cached here, so the next frame tries again.
                    return null;
                }
                Rect previewRect = new Rect(framingRect);
                if (width < viewFinderWidth) {
                    previewRect.left = previewRect.left * width / viewFinderWidth;
                    previewRect.right = previewRect.right * width / viewFinderWidth;
                }
                if (height < viewFinderHeight) {
                    previewRect.top = previewRect.top * height / viewFinderHeight;
                    previewRect.bottom = previewRect.bottom * height / viewFinderHeight;
                }
                framingRectInPreview = previewRect;
            }
            rect = framingRectInPreview;
        }

        l source = null;
        if (rect != null) {
            // Any exception while building the cropped source gives null.
            try {
                //根据矩形大小进行抠出对应的子图片
                source = new l(data, width, height, rect.left, rect.top, rect.width(), rect
                        .height(),false);
            } catch (Exception e) {

            }
        }

        return source;
    }

    /**
     * This interface has no methods. Its only use here is the cast to QRCodeScannerActivity.
     */
    public interface ResultHandler {
    }
}
