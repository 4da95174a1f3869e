/*
 * Starts a test audio talk over the NativeVideoRtc link, plus two buttons that encode a fixed PCM
 * file and play back the encoded file. When the link is up, the call button sends a 2001 message
 * carrying the spinner's codec and the AppUtils.anetType value. The talk starts only when a 2002
 * message arrives in onString, which creates the RTP actor and server on port 1223 and starts
 * audio capture. Captured frames reach onAudioCaptured and are sent through NativeAudioRtc.
 * Pressing call again, or onDestroy, stops capture and RTP, and talkActive tracks which state
 * holds.
 */
package com.lantevan.paipai.test;

import app.common.AudioCapture;
import app.camera.model.FrameData;
import app.crash.Logger;
import app.device.info.Brightness;
import app.device.info.CountReport;
import app.util.ActivityHelper;
import app.util.AppUtils;

import app.util.TextBuilder;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantevan.modtrunk.medialib.NativeAudioRtc;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class TalkCallerActivity extends Activity implements View.OnClickListener, AudioCapture.AudioCaptureListener {

    public ImageView backButton;
    public TextView navTitle;
    public Spinner codecSpinner;
    public Button callButton;
    public Button amrWbEncButton;
    public Button amrWbDecButton;
    public int amrWbMode = 7;
    /**
     * 109 unless the spinner is at position 1, which selects 123. The same value is used as the
     * RTP codec when the talk starts.
     */
    public int codecType = 109;
    public boolean isDecoding = false;
    /**
     * True from the 2002 start until the call button or onDestroy stops the talk. It keeps a
     * repeated 2002 from starting a second RTP actor and capture.
     */
    public boolean talkActive = false;
    public String encodedFilePath = "/data/local/tmp/amrwb_enc.data";
    /**
     * Only its level is set here, to the chosen codec.
     */
    public Brightness talkInfo = new Brightness();

    public AudioCapture audioPlayer = new AudioCapture();
    public NativeAudioRtc audioRtc = NativeAudioRtc.getInstance();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBufferEvent(FrameData frameData){
        AudioTrack audioTrack = audioPlayer.audioTrack;
        if (audioTrack != null) {
            audioTrack.write(frameData.data, 0, frameData.width);
        }
        TextBuilder.appendAndLog(TextBuilder.newBuilder("onBufferEvent frome native size:"), frameData.width, "TalkCallerActivity");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.lantevan.paipai.R.layout.test_talk_caller_activity);

        ActivityHelper.setupStatusBar(this);
        ActivityHelper.setupToolbar(this, this.findViewById(com.lantevan.paipai.R.id.toolbar));

        navTitle = findViewById(com.lantevan.paipai.R.id.nav_title);
        navTitle.setText("主呼");
        navTitle.setVisibility(View.VISIBLE);

        backButton = findViewById(com.lantevan.paipai.R.id.turn_back);
        backButton.setOnClickListener(this);

        callButton = findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);

        amrWbEncButton = findViewById(R.id.bt_amrwbenc);
        amrWbEncButton.setOnClickListener(this);

        amrWbDecButton = findViewById(R.id.bt_amrwbdec);
        amrWbDecButton.setOnClickListener(this);

        codecSpinner = findViewById(R.id.sp_codec);
        // Routes captured frames to onAudioCaptured; it is set in onCreate, before any capture can
        // start.
        audioPlayer.captureListener = this;

        EventBus.getDefault().register(this);

        Logger.setLevel(6);

        Logger.debug("TalkCallerActivity", "startTalk remoteAddr:"+NativeVideoRtc.getInstance().getRemoteAddr());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(String content) {

        if(content == null){
            return;
        }

        CountReport.getInstance().parseJson(content);

        final int code = CountReport.getInstance().code;
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                switch (code){
                    case 2002:

                        // A repeated 2002 while a talk runs is ignored.
                        if(talkActive){
                            break;
                        }

                        audioRtc.rtpActorCreate();
                        audioRtc.rtpServerStart("0.0.0.0", 1223, codecType);
                        audioRtc.rtpRemoteUpdate(NativeVideoRtc.getInstance().getRemoteAddr(), 1223);

                        audioPlayer.frameSize = 640;
                        audioPlayer.startCapture(640, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        talkActive = true;
                        callButton.setTextColor(Color.GREEN);

                        Logger.debug("TalkCallerActivity", "startTalk remoteAddr:"+NativeVideoRtc.getInstance().getRemoteAddr());

                        break;
                    // A 2012 only closes the screen. onDestroy then does the teardown and also
                    // sends 2012 while the link is up.
                    case 2012:
                        TalkCallerActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.turn_back:
                finish();
                break;
            case R.id.btn_call:
                if(NativeVideoRtc.getInstance().isCommStarted()){
                    // When no talk is active, this sends a request and waits for 2002. When a talk
                    // is active, it stops locally first and then sends 2012.
                    if(!talkActive){
                        codecType = 109;
                        if(1 == codecSpinner.getSelectedItemPosition()){
                            codecType = 123;
                        }

                        // codT and gccT are written into the static Brightness.json, so they stay
                        // there across requests.
                        int gccType = AppUtils.anetType;
                        talkInfo.level = codecType;
                        try {
                            Brightness.json.put("codT", codecType);
                            Brightness.json.put("gccT", gccType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String talkAudioJsonContent = CountReport.getInstance().buildJson(2001, Brightness.json.toString());
                        NativeVideoRtc.getInstance().commSendString(talkAudioJsonContent, talkAudioJsonContent.length());

                        Logger.debug("TalkCallerActivity", "send talk request mCodecType:"+codecType);
                    }else{
                        // The reverse of the start in onString: capture stops first, then the
                        // server, then the actor.
                        audioPlayer.stopCapture();
                        audioRtc.rtpServerStop();
                        audioRtc.rtpActorDestroy();

                        talkActive = false;

                        String talkStopJsonContent = CountReport.getInstance().buildCodeJson(2012);
                        NativeVideoRtc.getInstance().commSendString(talkStopJsonContent, talkStopJsonContent.length());

                        callButton.setTextColor(Color.BLACK);

                    }

                }

                // Logged on every press, including when the link is down and nothing was sent.
                Logger.debug("TalkCallerActivity", "btn_call isCommStarted:"+NativeVideoRtc.getInstance().isCommStarted());

                break;
            case R.id.bt_amrwbenc:

                // Reads the fixed input path and writes to encodedFilePath with amrWbMode, so the
                // decode button uses the file the last encode produced.
                audioRtc.encodeFile("/data/local/tmp/mine.pcm", encodedFilePath, amrWbMode, true);

                break;
            case R.id.bt_amrwbdec:

                // Toggles on each press: the first press starts the player and the native decode,
                // and the second only stops the player.
                if(!isDecoding){
                    audioPlayer.startPlayer();
                    audioRtc.decodeAndPlay(encodedFilePath, amrWbMode);
                    isDecoding = true;
                }else{
                    isDecoding = false;
                    audioPlayer.stopPlayer();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // A talk stops even if the link has dropped, so no capture outlives the screen.
        if(talkActive) {

            audioPlayer.stopCapture();
            audioRtc.rtpServerStop();
            audioRtc.rtpActorDestroy();

            talkActive = false;
        }

        // Sent whenever the link is up, whether or not a talk was running or a 2012 already came
        // in.
        if(NativeVideoRtc.getInstance().isCommStarted()){
            String talkStopJsonContent = CountReport.getInstance().buildCodeJson(2012);
            NativeVideoRtc.getInstance().commSendString(talkStopJsonContent, talkStopJsonContent.length());

            Logger.debug("TalkCallerActivity", "stopTalk");
        }
        
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAudioCaptured(byte[] audioSource, int size) {
        Logger.info("TalkCallerActivity", "onCaptureListener audioSource:"+audioSource);
        audioRtc.sendAudioData(audioSource, size);
        Logger.info("TalkCallerActivity", "onCaptureListener size:"+size);
    }
}
