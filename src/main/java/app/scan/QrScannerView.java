/*
 * Decodes barcodes from camera preview frames. For codes that carry a query part, it puts the
 * parsed fields on the scanning activity and starts a connection. Each frame reaches
 * onPreviewFrame, is turned for portrait when needed, and is cropped to the viewfinder area by
 * buildLuminanceSource. It is then decoded once as is and once inverted, by a MultiFormatReader
 * built from getFormats. With no result the camera is asked for one more frame; with a result,
 * handling moves to the main thread, where resultHandler is cleared and the preview stopped, so a
 * code is handled once.
 */
package app.scan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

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
     * The default format list, used while formats is null. It is static and mutable, so an edit
     * affects every scanner.
     */
    public static final List<BarcodeFormat> supportedFormats= new ArrayList<>();

    // 实例定义对应的解码器
    public MultiFormatReader decoder;

    /**
     * Null means the default list. Set it only through setFormats, so that the decoder is rebuilt.
     */
    public List<BarcodeFormat> formats;
    /**
     * While this is null, frames are ignored. It is cleared on the main thread once a code is
     * decoded.
     */
    public ResultHandler resultHandler;

    // 默认支持的解码格式
    static {
        // Seventeen formats are enabled by default, both 1D and 2D.
        supportedFormats.add(BarcodeFormat.AZTEC);
        supportedFormats.add(BarcodeFormat.CODABAR);
        supportedFormats.add(BarcodeFormat.CODE_39);
        supportedFormats.add(BarcodeFormat.CODE_93);
        supportedFormats.add(BarcodeFormat.CODE_128);
        supportedFormats.add(BarcodeFormat.DATA_MATRIX);
        supportedFormats.add(BarcodeFormat.EAN_8);
        supportedFormats.add(BarcodeFormat.EAN_13);
        supportedFormats.add(BarcodeFormat.ITF);
        supportedFormats.add(BarcodeFormat.MAXICODE);
        supportedFormats.add(BarcodeFormat.PDF_417);
        supportedFormats.add(BarcodeFormat.QR_CODE);
        supportedFormats.add(BarcodeFormat.RSS_14);
        supportedFormats.add(BarcodeFormat.RSS_EXPANDED);
        supportedFormats.add(BarcodeFormat.UPC_A);
        supportedFormats.add(BarcodeFormat.UPC_E);
        supportedFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    // 构造函数,初始化解码器
    public QrScannerView(Context context) {
        super(context);
        // The decoder is built in the constructor so that it exists before the first frame
        // arrives.
        initDecoder();
    }

    // 新建查扫描解码器，并设定扫描原理
    public final void initDecoder() {
        // The hints fix which formats the reader tries. They take effect only through setHints on
        // a new reader.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // 设置支持的解码格式
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        //实例初始化
        decoder = new MultiFormatReader();
        decoder.setHints(hints);
    }

    /**
     * Returns the list object itself, not a copy.
     */
    public Collection<BarcodeFormat> getFormats() {
        if(formats == null) {
            return supportedFormats;
        }
        return formats;
    }

    /**
     * The reader's hints are set once, so changing formats needs a new decoder. Passing null goes
     * back to supportedFormats.
     */
    public void setFormats(List<BarcodeFormat> formats) {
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
        // Returning here also skips the one-shot callback request below, so this method asks for
        // no further frame.
        if(resultHandler == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;


            byte[] rotatedData = data;
            // 判断是否是纵向显示，
            int orientation = BitmapUtil.getScreenOrientation(getContext());
            // Only portrait needs turning. In landscape the buffer is used as captured, with the
            // preview size as width and height.
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                // One or three quarter turns swap the sides. For example, a 640x480 preview is
                // cropped as 480 wide and 640 high to match the turned buffer.
                if(rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                // The loop tracks its own frame size, which swaps after every pass, separate from
                // the width and height given to the luminance source.
                Camera.Parameters previewParameters = camera.getParameters();
                Camera.Size previewSize = previewParameters.getPreviewSize();
                int frameWidth = previewSize.width; // current preview width
                int frameHeight = previewSize.height;

                // Read again, so that the turn count used by the loop comes from a fresh
                // getRotationCount call.
                rotationCount = getRotationCount();
                // 如果是每次旋转90°，则循环进行矩阵变换
                if(rotationCount == 1 || rotationCount == 3) {
                    // Each pass turns the buffer 90 degrees. Source pixel (x, y) goes to row x,
                    // column frameHeight-1-y. With frameWidth=4 and frameHeight=3, index 1 moves
                    // to 1*3+3-0-1 = 5. Only the first frameWidth*frameHeight bytes are copied,
                    // and the rest of the new buffer stays zero. Width and height then swap for
                    // the next pass.
                    for(int i = 0; i < rotationCount; i++) {
                        // The new buffer has the full input length, so offsets past the luminance
                        // plane keep their length.
                        byte[] rotated = new byte[rotatedData.length];
                        for (int y = 0; y < frameHeight; y++) {
                            for (int x = 0; x < frameWidth; x++)
                                rotated[x * frameHeight + frameHeight - y - 1] = rotatedData[x + y * frameWidth];
                        }
                        // The output of each pass becomes the input to the next, so three passes
                        // turn the image 270 degrees.
                        rotatedData = rotated;
                        // 赋值调换
                        int tmp = frameWidth;
                        frameWidth = frameHeight;
                        frameHeight = tmp;
                    }
                }
            }
            // 创建亮度数据源
            PlanarYUVLuminanceSource sourceData = buildLuminanceSource(rotatedData, width, height);
            // Stays null when there is no source or both attempts fail, which leads to the request
            // for another frame.
            Result rawResult = null;
            //本地图片信息初始化
            if(sourceData != null) {
                // HybridBinarizer turns luminance into black and white with local thresholds
                // before decoding.
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(sourceData));
                try {
                    //进行解码
                    // ReaderException, NullPointerException and ArrayIndexOutOfBoundsException all leave
                    // rawResult null, which leads to the second attempt.
                    rawResult = decoder.decodeWithState(bitmap);
                } catch(ReaderException re) {
                    // continue
                } catch (NullPointerException npe) {
                } catch (ArrayIndexOutOfBoundsException aoe) {

                } finally {
                    // decodeWithState keeps state between calls, so the reader is reset after
                    // every attempt, whether it succeeded or failed.
                    decoder.reset();
                }

                // Second attempt on the inverted source. Only NotFoundException is caught here;
                // anything else reaches the outer catch.
                if (rawResult == null) {
                    // The inverted source lets codes printed light on dark decode on the second
                    // try.
                    InvertedLuminanceSource invertedSource = new InvertedLuminanceSource(sourceData);
                    bitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = decoder.decodeWithState(bitmap);
                    } catch (NotFoundException re) {
                        // continue
                    } finally {
                        decoder.reset();
                    }
                }
            }
            // 获取当前显示的二维码信息
            final Result finalRawResult = rawResult;
            // Handling is posted to the main looper because it touches the activity, its views and
            // toasts.
            if(finalRawResult != null) {
                // Set the result handler to null to discard subsequent calls to onPreviewFrame.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The handler is read and cleared on the main thread. Any later runnable
                        // posted from another frame finds null and does nothing.
                        ResultHandler tmpResultHandler = resultHandler;
                        resultHandler = null;
                        // 停止相机预览
                        CameraPreview cameraPreview = preview;
                        if (cameraPreview != null) {
                            // The preview is stopped before parsing, so no further frames arrive
                            // while the result is handled.
                            cameraPreview.stopCameraPreview();
                        }
                        if(tmpResultHandler != null) {
                            String contents = finalRawResult.getText();
                            finalRawResult.getBarcodeFormat().toString();
                            // The handler must be a QRCodeScannerActivity, because the fields
                            // written below belong to it.
                            QRCodeScannerActivity activity = (QRCodeScannerActivity) tmpResultHandler;
                            // Only the length of the contents is logged, so the scanned text,
                            // which may hold a password, stays out of the log.
                            Logger.info("QRCodeScannerActivity", "qrcode contents length:" + contents.length());
                            // Test mode only shows the raw text. It neither parses nor connects.
                            if (activity.testMode) {
                                activity.showResult(contents);
                            } else {
                                // 解析二维码中 ? 之后的参数
                                String[] parts = contents.split("\\?");
                                if (parts.length >= 2) {
                                    // The keys mn, sn, ps and dt are looked up in the query with
                                    // '&' as separator and stored on the activity.
                                    activity.deviceAddress = activity.getQueryValue(parts[1], "&", "mn");
                                    activity.ssid = activity.getQueryValue(parts[1], "&", "sn");
                                    activity.password = activity.getQueryValue(parts[1], "&", "ps");
                                    activity.devType = activity.getQueryValue(parts[1], "&", "dt");
                                    String versionCode = activity.getQueryValue(parts[1], "&", "vc");
                                    String frequency = activity.getQueryValue(parts[1], "&", "fr");
                                    String po = activity.getQueryValue(parts[1], "&", "po");
                                    // Missing keys keep the earlier value. A value that is present
                                    // but no whole number marks a code that is not the app's: it
                                    // is shown as scanned, and nothing connects.
                                    try {
                                        if (versionCode != null) {
                                            activity.versionCode = Integer.parseInt(versionCode);
                                        }
                                        if (frequency != null) {
                                            activity.frequency = Integer.parseInt(frequency);
                                        }
                                        if (po != null) {
                                            // po is parsed only to check that it is a whole
                                            // number. Its value is not kept.
                                            Integer.parseInt(po);
                                        }
                                    } catch (NumberFormatException e) {
                                        activity.showResult(contents);
                                        return;
                                    }
                                    // The scanned ssid is shown before the version check, whatever
                                    // the check finds.
                                    activity.snView.setText(activity.ssid);
                                    // 两端版本号不一致时提示升级
                                    if (AppUtils.getVersionCode(activity) > activity.versionCode) {
                                        AppUtils.showToast(activity, activity.getString(R.string.update_her_app_first));
                                    } else if (AppUtils.getVersionCode(activity) < activity.versionCode) {
                                        AppUtils.showToast(activity, activity.getString(R.string.update_your_app_first));
                                    }
                                    // The password is written as a mask, so the log never holds
                                    // it.
                                    TextBuilder.appendAndLog(TextBuilder.newBuilder("splitString:").append(" devname:")
                                            .append(activity.deviceAddress).append(" vc:").append(activity.versionCode)
                                            .append(" sn:").append(activity.ssid).append(" ps:").append("***")
                                            .append(" dt:").append(activity.devType).append(" fr:"),
                                            activity.frequency, "QRCodeScannerActivity");
                                } else {
                                    // no query part: not the app's code, shown as scanned
                                    activity.showResult(contents);
                                    return;
                                }
                                // Created on the main thread inside run(), so the delayed task
                                // below also runs there.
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
                                        // A missing service and a RemoteException both give result
                                        // 0. The result is only logged and does not change what
                                        // follows.
                                        if (app.service != null) {
                                            result = app.service.connect(activity.deviceAddress, activity.ssid,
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
                                    // QrScanRunnable runs with the activity after 2000 ms,
                                    // whatever connect returned.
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
            // A runtime failure while reading the camera or decoding is logged. This branch
            // requests no further frame.
            Log.e("ZXingScannerView", e.toString());
        }
    }

    /**
     * Maps the viewfinder's framing rectangle into preview coordinates and crops the frame to it.
     * Returns null if the rectangle is not known yet or does not fit inside the frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // 计算预览中的取景框区域
        Rect rect;
        // The lock guards the cached rectangle, which this method computes once and then reuses on
        // every frame.
        synchronized (this) {
            if (framingRectInPreview == null) {
                Rect framingRect = viewFinder.getFramingRect();
                int viewFinderWidth = viewFinder.getWidth();
                int viewFinderHeight = viewFinder.getHeight();
                // A view that has not been laid out yet gives null without caching anything, so
                // the next frame tries again.
                if (framingRect == null || viewFinderWidth == 0 || viewFinderHeight == 0) {
                    return null;
                }
                Rect previewRect = new Rect(framingRect);
                // Scaling happens only when the preview is smaller than the view. For example,
                // left 200 with a view width of 1080 and a preview width of 720 gives 200*720/1080
                // = 133, using integer division.
                if (width < viewFinderWidth) {
                    previewRect.left = previewRect.left * width / viewFinderWidth;
                    previewRect.right = previewRect.right * width / viewFinderWidth;
                }
                if (height < viewFinderHeight) {
                    previewRect.top = previewRect.top * height / viewFinderHeight;
                    previewRect.bottom = previewRect.bottom * height / viewFinderHeight;
                }
                // Once set, this method never recomputes the rectangle, even if the frame size
                // changes later.
                framingRectInPreview = previewRect;
            }
            rect = framingRectInPreview;
        }

        PlanarYUVLuminanceSource source = null;
        if (rect != null) {
            // The constructor throws if the rectangle falls outside width by height. That
            // exception is swallowed, so the method returns null and the frame is skipped. The
            // final false leaves the image unmirrored.
            try {
                //根据矩形大小进行抠出对应的子图片
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect
                        .height(),false);
            } catch (Exception e) {

            }
        }

        return source;
    }

    /**
     * Has no methods. onPreviewFrame only checks it for null and casts it to
     * QRCodeScannerActivity.
     */
    public interface ResultHandler {
    }
}
