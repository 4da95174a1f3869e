/*
 * Plays the audio of a test talk over the link held by NativeVideoRtc. If that link is up when the
 * screen opens, it starts playback and starts an RTP server on port 1223 with the codec from the
 * TalkInfo extra. It then points the server at the link's remote address and sends the 2002 code
 * message. Audio frames and text messages arrive as EventBus events on the main thread. A 2012
 * message closes the screen, and a user exit sends 2012 from onDestroy, which also tears down RTP
 * and playback.
 */
package com.lantevan.paipai.test;

import app.common.AudioCapture;
import app.camera.model.FrameData;
import app.crash.Logger;
import app.device.info.Brightness;
import app.device.info.CountReport;
import app.util.ActivityHelper;

import app.util.TextBuilder;

import android.app.Activity;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevan.modtrunk.medialib.NativeAudioRtc;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TalkCalleeActivity extends Activity implements View.OnClickListener {

    public ImageView backButton;
    public TextView navTitle;
    public Brightness talkInfo;

    public AudioCapture audioPlayer = new AudioCapture();
    public NativeAudioRtc audioRtc = NativeAudioRtc.getInstance();
    /**
     * Set only by the back button and the Back key, so a close caused by an incoming 2012 does not
     * send 2012 back.
     */
    public boolean userExited = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBufferEvent(FrameData frameData){
        AudioTrack audioTrack = audioPlayer.audioTrack;
        if (audioTrack != null) {
            // frameData.width is used as the byte count to write. Frames that arrive while no
            // AudioTrack exists are dropped but still logged.
            audioTrack.write(frameData.data, 0, frameData.width);
        }
        TextBuilder.appendAndLog(TextBuilder.newBuilder("onBufferEvent frome native size:"), frameData.width, "TalkCalleeActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.lantevan.paipai.R.layout.test_talk_caller_activity);

        // Null when the extra is absent; talkType then stays at 109.
        talkInfo = (Brightness)getIntent().getSerializableExtra("TalkInfo");

        ActivityHelper.setupStatusBar(this);
        ActivityHelper.setupToolbar(this, this.findViewById(com.lantevan.paipai.R.id.toolbar));

        backButton = findViewById(com.lantevan.paipai.R.id.turn_back);
        backButton.setOnClickListener(this);
        navTitle = findViewById(com.lantevan.paipai.R.id.nav_title);
        navTitle.setText("被呼");
        navTitle.setVisibility(View.VISIBLE);

        // Registered before the 2002 reply is sent, so events that follow it can reach this
        // screen.
        EventBus.getDefault().register(this);

        if(NativeVideoRtc.getInstance().isCommStarted()){
            audioPlayer.startPlayer();
            // Default codec value. A level of 109 or 123 also sets a labelled title, and any other
            // level is used as is under the plain title.
            int talkType = 109;
            if(null != talkInfo){
                talkType = talkInfo.level;
                if(109 == talkType){
                    navTitle.setText("被呼 Amrwb");
                }else if(123 == talkType){
                    navTitle.setText("被呼 PCM");
                }
            }

            audioRtc.rtpActorCreate();
            audioRtc.rtpServerStart("0.0.0.0", 1223, talkType);
            audioRtc.rtpRemoteUpdate(NativeVideoRtc.getInstance().getRemoteAddr(), 1223);

            String talkRespJsonContent = CountReport.getInstance().buildCodeJson(2002);
            NativeVideoRtc.getInstance().commSendString(talkRespJsonContent, talkRespJsonContent.length());

            Logger.info("TalkCalleeActivity", "audio recv stated codecType:"+talkType);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(String content) {

        if(content == null){
            return;
        }

        CountReport.getInstance().parseJson(content);

        // Copied into a local right after parsing, because the shared CountReport instance may
        // change with the next message it parses.
        final int code = CountReport.getInstance().code;
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(code == 2012){

                    TalkCalleeActivity.this.finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.lantevan.paipai.R.id.turn_back:

                userExited = true;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system Back key is a user exit too, so onDestroy tells the caller with 2012.
        userExited = true;
        super.onBackPressed();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Only a user exit sends 2012 here, so a close caused by the peer's own 2012 stays silent.
        if(userExited) {
            String talkStopJsonContent = CountReport.getInstance().buildCodeJson(2012);
            NativeVideoRtc.getInstance().commSendString(talkStopJsonContent, talkStopJsonContent.length());
        }

        Logger.debug("TalkCalleeActivity", "onDestroy");

        // Teardown runs when onCreate set up the talk (its player is then on), even if the link
        // has dropped since, in the reverse order of setup.
        if(audioPlayer.audioTrack != null){

            audioRtc.rtpServerStop();
            audioRtc.rtpActorDestroy();
            audioPlayer.stopPlayer();

            Logger.debug("TalkCalleeActivity", "talk destroyed.");
        }
        // Without this, the default bus keeps a reference to the finished screen and keeps
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
