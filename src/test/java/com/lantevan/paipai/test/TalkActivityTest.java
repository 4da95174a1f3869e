/*
 * Runs the caller and callee talk screens against a Peer, using commands 2001 for the call request
 * carrying codT, 2002 for the answer and 2012 for stop. setUp swaps the shadow microphone for one
 * that counts its reads and takes about 20 ms per read, so tests can wait until capture is really
 * running. Every screen opened through start() is recorded and destroyed in tearDown in start
 * order, and then the microphone source is cleared. The last two tests check that a dropped link
 * or a missing peer leaves capture and playback off.
 */
package com.lantevan.paipai.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lantevan.paipai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import app.core.App;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import app.device.info.Brightness;

/** The talk test's two screens against a peer on the command channel. */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {
    /**
     * Counts shadow microphone reads; a count above 2 shows capture has run for several frames.
     */
    final AtomicInteger micReads = new AtomicInteger();
    /**
     * Controllers in start order. Tests remove entries by index to destroy a screen early, and
     * tearDown destroys whatever is left.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Destroyed after the test, so that no screen left on EventBus answers a later test's peer
     * (a caller left there captures forever).
     */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Before
    public void setUp() {
        App.context = RuntimeEnvironment.getApplication();
        // the microphone: one 20 ms frame of silence per read
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                micReads.incrementAndGet();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes instead of throwing.
                    return 0;
                }
                // Reports the whole requested size as read and leaves the buffer as given.
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        // Later tests then get the default shadow source again.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void callerAsksWithTheChosenCodecTalksOnTheAnswerAndStops() throws Exception {
        try (Peer peer = new Peer()) {
            TalkCallerActivity a = start(TalkCallerActivity.class, null);
            // Spinner position 1 is expected to put codec 123 into the request.
            a.codecSpinner.setSelection(1);
            a.callButton.performClick();
            JSONObject request = peer.expect(2001);
            assertEquals(123, new JSONObject(request.getString("cnt")).getInt("codT"));

            peer.send(2002, "");
            // Waits for both the talk flag and more than two reads, so stopping happens with
            // capture really under way.
            Peer.until(() -> a.talkActive && micReads.get() > 2);

            // A second click is expected to send 2012 and turn off talk and capture at once,
            // before any answer from the peer.
            a.callButton.performClick();
            peer.expect(2012);
            assertFalse(a.talkActive);
            assertFalse(a.audioPlayer.capturing);

            // The peer's own 2012 then closes the caller.
            peer.send(2012, "");
            Peer.until(a::isFinishing);
        }
    }

    @Test
    public void calleeAnswersWithTheCallersCodecAndClosesOnStop() throws Exception {
        try (Peer peer = new Peer()) {
            Brightness info = new Brightness();
            // Level 123 is expected to give the title "被呼 PCM" and to create an AudioTrack.
            info.level = 123;
            TalkCalleeActivity b = start(TalkCalleeActivity.class,
                    new Intent().putExtra("TalkInfo", info));
            // The callee answers 2002 by itself once it has been set up.
            peer.expect(2002);
            assertEquals("被呼 PCM", ((TextView) b.findViewById(R.id.nav_title)).getText().toString());
            assertNotNull(b.audioPlayer.audioTrack);

            peer.send(2012, "");
            Peer.until(b::isFinishing);
        }
    }

    @Test
    public void calleeLeftWithTheBackKeyTellsTheCaller() throws Exception {
        try (Peer peer = new Peer()) {
            TalkCalleeActivity b = start(TalkCalleeActivity.class, new Intent());
            peer.expect(2002);
            b.onBackPressed();
            // It is removed from the list so that tearDown does not destroy it twice; 2012 is
            // awaited only after it is destroyed.
            started.remove(0).destroy();
            peer.expect(2012);
        }
    }

    @Test
    public void talkStopsWhenItsScreenClosesAfterTheLinkDrops() throws Exception {
        try (Peer peer = new Peer()) {
            TalkCallerActivity a = start(TalkCallerActivity.class, null);
            a.callButton.performClick();
            peer.expect(2001);
            peer.send(2002, "");
            Peer.until(() -> a.talkActive && micReads.get() > 2);
            TalkCalleeActivity b = start(TalkCalleeActivity.class, new Intent());
            peer.expect(2002);

            // the link drops, then both screens close
            NativeVideoRtc.getInstance().commRecvStop_();
            // The callee at index 1 goes first, so the caller is still at index 0.
            started.remove(1).destroy();
            started.remove(0).destroy();
            assertFalse(a.audioPlayer.capturing);
            assertNull(b.audioPlayer.audioTrack);
        }
    }

    @Test
    public void withoutTheLinkNothingStarts() {
        // No Peer is opened here, so there is no channel, and the click must leave talk off.
        TalkCallerActivity a = start(TalkCallerActivity.class, null);
        a.callButton.performClick();
        assertFalse(a.talkActive);
        TalkCalleeActivity b = start(TalkCalleeActivity.class, null);
        assertNull(b.audioPlayer.audioTrack);
        // Only the prefix is checked, since this callee got no intent extras.
        assertTrue(((TextView) b.findViewById(R.id.nav_title)).getText().toString().startsWith("被呼"));
    }
}
