/*
 * Tests ImageGridAdapter and WifiImageGridAdapter outside any app screen. Lists of ImagePost are
 * bound in a RecyclerView on a bare Activity, and cells of the first post's NineGridImageView are
 * tapped. post() numbers galleries from 300, so cell i of a post carries id 300+i. The plain
 * adapter is checked for the activity it starts for a tap in each mode. The Wi-Fi adapter is
 * checked for the EventBus events it posts. A separate test checks that image loading leaves no
 * executor threads running.
 */
package com.teltenex.gardepro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.ExoPlayerActivity;
import com.teltenex.gardepro.activity.ImageViewerActivity;
import com.teltenex.gardepro.gridview.NineGridImageView;
import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.ImagePost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The nine-grid post lists, which no screen uses yet: bound in a RecyclerView, cells tapped. */
@RunWith(RobolectricTestRunner.class)
public class NineGridAdaptersTest {

    /**
     * The three lists run in parallel, one index per source: a url, an unchecked flag and a
     * Gallery with id 300+i named shotN.JPG. For example, the second source gets id 301, which the
     * tap tests expect for cell 1.
     */
    private static ImagePost post(String content, String... sources) {
        List<String> urls = new ArrayList<>();
        List<Boolean> checked = new ArrayList<>();
        List<Gallery> items = new ArrayList<>();
        for (int i = 0; i < sources.length; i++) {
            Gallery g = new Gallery();
            g.setId(300 + i);
            g.setName("shot" + i + ".JPG");
            g.setMediaType("photo");
            g.setS3Url(sources[i]);
            urls.add(sources[i]);
            checked.add(false);
            items.add(g);
        }
        return new ImagePost(content, urls, checked, items);
    }

    /** Shows the adapter in a list on a new screen and returns the grid of the first post. */
    private static NineGridImageView<?> shown(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Setting the content view and then idling the main looper lets the RecyclerView lay out
        // its first row, so getChildAt(0) is not null.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(0);
        // Every caller gives its first post the content "Ridge, Monday", so this check confirms
        // that row 0 is bound to the first post.
        assertEquals("Ridge, Monday", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        return row.findViewById(R.id.ngl_images);
    }

    private static void tap(View cell) {
        // A second of looper time is run before each click, so work queued by binding or by an
        // earlier tap has run first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        cell.performClick();
    }

    @Test
    public void imageGridOpensTheViewerOrThePlayerOrTogglesTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImagePost> posts = Arrays.asList(post("Ridge, Monday", "/sdcard/a.JPG", "/sdcard/b.JPG"), post("Creek", "/sdcard/c.JPG"));
        ImageGridAdapter adapter = new ImageGridAdapter(activity, posts, 2);
        NineGridImageView<?> grid = shown(activity, adapter);
        assertEquals(2, grid.getChildCount());

        tap(grid.getChildAt(1));
        ShadowActivity.IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
        // In the default mode a tap starts ImageViewerActivity for result with request code 50020,
        // carrying the cell's path and gallery id: cell 1 gives "/sdcard/b.JPG" and 301.
        assertEquals(50020, viewer.requestCode);
        assertEquals(ImageViewerActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals("/sdcard/b.JPG", viewer.intent.getStringExtra(ImageViewerActivity.IMAGE_SRC));
        assertEquals(301, viewer.intent.getLongExtra(ImageViewerActivity.GALLERY_ID, 0));

        // With setmIsVideo(true) the same kind of tap starts ExoPlayerActivity with request code
        // 50021 instead.
        adapter.setmIsVideo(true);
        tap(grid.getChildAt(0));
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(50021, player.requestCode);
        assertEquals(ExoPlayerActivity.class.getName(), player.intent.getComponent().getClassName());

        // Once selectable, a tap only flips the cell's entry in the post's checked list, so cell 0
        // gives [true, false] and no activity is started.
        adapter.setSelectable(true);
        tap(grid.getChildAt(0));
        assertEquals(Arrays.asList(true, false), posts.get(0).getCheckedList());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Each cell loads on a pool of its own; once the loads are done no pool thread stays. */
    @Test
    public void imageGridLeavesNoLoaderThreadsBehind() throws InterruptedException {
        // Threads that existed before the screen are excluded, so only threads started by the
        // adapter count.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shown(activity, new ImageGridAdapter(activity, Arrays.asList(post("Ridge, Monday", "/sdcard/a.JPG", "/sdcard/b.JPG")), 2));
        long end = System.currentTimeMillis() + 10000;
        List<String> left;
        // Polls for up to ten seconds, idling the looper so load callbacks can finish, until no
        // new thread whose name starts with "pool-" is left. That prefix is the name the JDK's
        // default executor thread factory gives its threads. On timeout the assertion prints the
        // names still left.
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            left = new ArrayList<>();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("pool-")) left.add(t.getName());
            }
        } while (!left.isEmpty() && System.currentTimeMillis() < end);
        assertEquals(new ArrayList<String>(), left);
    }

    /**
     * Receives the two tags the Wi-Fi adapter posts on the default EventBus, keeping each payload
     * in arrival order.
     */
    public static class Events {
        final List<Object> clicked = new ArrayList<>(), selected = new ArrayList<>();

        @Subscriber(tag = "GALLERY_ITEM_CLICK")
        public void onClick(Long id) {
            clicked.add(id);
        }

        @Subscriber(tag = "GALLERY_ITEM_SELECT")
        public void onSelect(Integer position) {
            selected.add(position);
        }
    }

    @Test
    public void wifiImageGridPostsTheTappedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImagePost> posts = Arrays.asList(post("Ridge, Monday", "/sdcard/a.JPG", "/sdcard/b.JPG"));
        WifiImageGridAdapter adapter = new WifiImageGridAdapter(activity, posts, 1);
        adapter.setmIsLocal(true);
        Events events = new Events();
        // Unregistering in finally keeps the shared default EventBus from holding this subscriber
        // after a failed assertion.
        EventBus.getDefault().register(events);
        try {
            NineGridImageView<?> grid = shown(activity, adapter);
            // The first tap, before selection mode, posts GALLERY_ITEM_CLICK with id 301. The tap
            // after setSelectable posts GALLERY_ITEM_SELECT with position 1 and checks cell 1,
            // giving [false, true].
            tap(grid.getChildAt(1));
            adapter.setSelectable(true);
            tap(grid.getChildAt(1));
            ShadowLooper.idleMainLooper();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(Arrays.asList(301L), events.clicked);
        assertEquals(Arrays.asList(1), events.selected);
        assertEquals(Arrays.asList(false, true), posts.get(0).getCheckedList());
    }
}
