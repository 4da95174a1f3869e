/*
 * Tests the album grid using files in the cache folder, listed through MediaStoreProvider, which
 * is installed as the media-store content provider. media() creates each file with a chosen
 * modification time. openAlbum() hosts AlbumFragment in a new activity, and loaded() waits for its
 * adapter and then lays the RecyclerView out so view holders exist. The first test walks the day
 * headers, a video's duration, a tick, a long press and a tap into the viewer. The second posts a
 * Thumbnail while the first load's result is still queued, then destroys the screen before that
 * result arrives.
 */
package app.gallery.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.PhotoesViewActivity;
import com.lantevan.paipai.test.Peer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import app.camera.model.Thumbnail;
import app.camera.ui.AlbumFragment;
import app.media.scan.MediaItem;
import stubs.media.MediaStoreProvider;

/** The album grid: one section per day, a thumbnail opening the viewer, ticks selecting files. */
@RunWith(RobolectricTestRunner.class)
public class AlbumAdapterTest {

    public static File media(String name, long time) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // a video's movie header (moov/mvhd) gives it 65 s: 65000 units of a 1000 per second scale
        byte[] mp4 = ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(65000).array();
        // Boxes nest as a 36-byte moov holding a 28-byte mvhd: version and flags, creation and
        // modification times all zero, then timescale 1000 and duration 65000. Only .mp4 files get
        // these bytes; the others are empty.
        Files.write(f.toPath(), name.endsWith(".mp4") ? mp4 : new byte[0]);
        // The modification time decides which day section the file falls in.
        f.setLastModified(time);
        // Tests clear this list before adding their own files.
        MediaStoreProvider.files.add(f);
        return f;
    }

    /**
     * The album once it has loaded from the media store, its grid laid out on a 1080x1920 screen.
     */
    public static AlbumFragment loaded(AlbumFragment album) throws Exception {
        Peer.until(() -> album.adapter != null);
        // Without measure and layout no holders are bound, and findViewHolderForAdapterPosition
        // would return null.
        album.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        album.recyclerView.layout(0, 0, 1080, 1920);
        return album;
    }

    /**
     * The album of all files (mode 2) in a new activity, once loaded.
     */
    public static AlbumFragment openAlbum() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlbumFragment album = new AlbumFragment(2);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        return loaded(album);
    }

    @Test
    public void albumShowsDaysOpensViewerAndCountsTicks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission and the provider must be in place before the fragment queries the store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.files.clear();
        // day2 is 20000 whole days plus twelve hours. a.jpg is exactly one day earlier and b.jpg a
        // minute after it, so the two photos share a day and c.mp4 falls on the next one.
        long day = 86_400_000L, day2 = 20_000 * day + 12 * 3_600_000L;
        media("a.jpg", day2 - day);
        media("b.jpg", day2 - day + 60_000);
        media("c.mp4", day2);

        AlbumFragment album = openAlbum();
        FragmentActivity activity = album.requireActivity();
        RecyclerView grid = album.recyclerView;

        // newest day first: header, c.mp4, footer; then header, b.jpg, a.jpg, footer
        assertEquals(7, album.adapter.getItemCount());
        AlbumAdapter.HeaderHolder newest = (AlbumAdapter.HeaderHolder) grid.findViewHolderForAdapterPosition(0);
        // Header counters print the number, then the label: one video on the newest day, two
        // photos on the older day.
        assertEquals("1" + activity.getString(R.string.videos), newest.counterView.getText().toString());
        AlbumAdapter.HeaderHolder older = (AlbumAdapter.HeaderHolder) grid.findViewHolderForAdapterPosition(3);
        assertEquals("2" + activity.getString(R.string.photoes), older.counterView.getText().toString());
        AlbumAdapter.PhotoHolder video = (AlbumAdapter.PhotoHolder) grid.findViewHolderForAdapterPosition(1);
        // The 65 seconds from the mvhd box print as 01:05.
        assertEquals("01:05", video.durationView.getText().toString());

        AlbumAdapter.PhotoHolder photoB = (AlbumAdapter.PhotoHolder) grid.findViewHolderForAdapterPosition(4);
        photoB.checkBox.performClick();
        // After one tick the line shows the file total, 3, then the 1 ticked, and the send and
        // delete buttons appear.
        assertEquals(activity.getString(R.string.files_number) + "3 / 1", album.countView.getText().toString());
        assertEquals(View.VISIBLE, album.sendButton.getVisibility());
        assertEquals(View.VISIBLE, album.deleteButton.getVisibility());
        photoB.thumbView.performLongClick();
        // A long press clears the selection and hides the delete button again.
        assertEquals(0, album.selectedFiles.size());
        assertEquals(View.GONE, album.deleteButton.getVisibility());

        photoB.thumbView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoesViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The position counts only media, skipping headers and footers. b.jpg sits at adapter
        // position 4 but is item 1 of c.mp4, b.jpg, a.jpg.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("b.jpg", new File(viewer.<MediaItem>getParcelableArrayListExtra("vfiles").get(1).path).getName());
    }

    @Test
    public void aPhotoSavedOrTheScreenLeftBeforeTheFirstLoadEndsBreaksNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.files.clear();
        media("a.jpg", 1_700_000_000_000L);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        AlbumFragment album = new AlbumFragment(2);
        // The loop below polls fileCount up to 300 times at 20 ms, about 6 seconds, without idling
        // the main looper, so the load's result stays queued.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        // the load has read the store; its result waits for the main thread
        for (int i = 0; i < 300 && album.fileCount == 0; i++) {
            Thread.sleep(20);
        }
        // a photo saved meanwhile, as JpegSaveTask posts it
        Thumbnail saved = new Thumbnail();
        saved.id = 302;
        EventBus.getDefault().post(saved);
        // The count shows just the one file, with no selection part.
        assertEquals(screen.get().getString(R.string.files_number) + "1", album.countView.getText().toString());
        // the screen is left before the load's result arrives
        screen.destroy();
        // Idling after destroy delivers the queued load result to a fragment whose screen is gone;
        // the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
