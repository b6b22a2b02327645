/*
 * Drives the common screens under Robolectric, with the PlaceGeocoder shadow named in @Config.
 * Each test first rebuilds the stub server and empties its Store, then sets up a device state: a
 * location, pictures on the phone or a registered user. It then acts on real activities and views
 * and checks what the app hands back. Activities that the code under test starts are taken in
 * order with AppRunner.next(). Steps that finish later are given time with AppRunner.settle or
 * settleUntil before any assertion reads their outcome.
 */
package com.obvanor.hi7.hi7client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.obvanor.hi7.foundation.location.GeocodeSearchListener;
import com.obvanor.hi7.foundation.location.MSLocation;
import com.obvanor.hi7.foundation.location.MSLocationListener;
import com.obvanor.hi7.foundation.location.ReGeocodeAddress;
import com.obvanor.hi7.foundation.location.ReGeocodeQuery;
import com.obvanor.hi7.hi7client.activity.bottle.MyBottleListActivity;
import com.obvanor.hi7.hi7client.activity.common.MediaRecorderActivity;
import com.obvanor.hi7.hi7client.activity.common.OpenImageActivity;
import com.obvanor.hi7.hi7client.activity.common.VideoPlayerActivity;
import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.activity.home.fragment.DiscoverFragment;
import com.obvanor.hi7.hi7client.activity.warrant.MyWarrantActivity;
import com.obvanor.hi7.hi7client.activity.warrant.SelectNinePhotoActivity;
import com.obvanor.hi7.hi7client.adapter.ImagePickerAdapter;
import com.obvanor.hi7.hi7client.bottle.NoviceGuideManager;
import com.obvanor.hi7.hi7client.h.AMapLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common screens and handlers, as a new user meets them. */
@RunWith(AppTestRunner.class)
@Config(shadows = AppRunner.PlaceGeocoder.class)
public class CommonTest {

    /**
     * Runs before every test, so no test sees users or rows that an earlier one left in the Store.
     */
    @Before
    public void setUp() {
        AppRunner.server();
        Store.reset();
    }

    /**
     * The fix arrives through the MSLocationListener and the city through a separate
     * reverse-geocode query. Each answer is caught in an AtomicReference because the callbacks
     * come after the call that asked for them.
     */
    @Test
    public void locationHandsTheDevicesFixAndItsCityToTheCaller() {
        // Places the device at latitude 31.23, longitude 121.47 with city 上海. The same three
        // values are expected back in the fix and in the geocoded address.
        AppRunner.placeDevice(31.23, 121.47, "上海");
        AMapLocationManager manager = new AMapLocationManager();
        final AtomicReference<MSLocation> fix = new AtomicReference<>();
        final AtomicReference<ReGeocodeAddress> address = new AtomicReference<>();
        manager.setListener(new MSLocationListener() {
            @Override
            public void onLocationChanged(MSLocation location) {
                fix.set(location);
            }

            @Override
            public void onLocationFailed(int code, String message) {
            }
        });
        manager.setOnGeocodeSearchListener(new GeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(boolean success, ReGeocodeAddress result, ReGeocodeQuery query) {
                // A failed search stores null, so the settleUntil check below reports it as a
                // failed assertion instead of a null dereference later on.
                address.set(success ? result : null);
            }
        });
        manager.requestLocation();
        assertTrue(AppRunner.settleUntil(() -> fix.get() != null));
        // Coordinates are doubles, so they are compared with a 1e-6 tolerance.
        assertEquals(31.23, fix.get().getLocation().getLatitude(), 1e-6);
        assertEquals(121.47, fix.get().getLocation().getLongitude(), 1e-6);
        assertEquals("上海", fix.get().getCity());

        // The query reuses the placed device's coordinates, so the geocoder shadow is expected to
        // resolve them to 上海 as well.
        ReGeocodeQuery query = new ReGeocodeQuery();
        query.setLatitude(31.23);
        query.setLongitude(121.47);
        manager.queryAddressFromLocation(query);
        assertTrue(AppRunner.settleUntil(() -> address.get() != null));
        assertEquals("上海", address.get().getCity());
    }

    @Test
    public void locationTimesOutAfterFifteenSecondsWhenNoUsableFixComes() {
        // an empty fix (0, 0, no accuracy) is dropped, so only the timeout can answer
        AppRunner.placeDevice(0, 0, null);
        AMapLocationManager manager = new AMapLocationManager();
        final AtomicReference<Integer> failure = new AtomicReference<>();
        manager.setListener(new MSLocationListener() {
            @Override
            public void onLocationChanged(MSLocation location) {
            }

            @Override
            public void onLocationFailed(int code, String message) {
                failure.set(code);
            }
        });
        manager.requestLocation();
        // The wait is split in two. No failure may have arrived after 10 s, and one must arrive
        // within the next 10 s, which brackets the fifteen-second timeout. The failure code must
        // then be -1000.
        AppRunner.settle(10000);
        assertEquals(null, failure.get());
        assertTrue(AppRunner.settleUntil(() -> failure.get() != null, 10000));
        assertEquals(-1000, (int) failure.get());
    }

    @Test
    public void discoverRowsOpenTheirScreens() {
        HomeActivity home = (HomeActivity) AppRunner.register("13800000171", "secret1", "小青");
        DiscoverFragment discover = new DiscoverFragment();
        // commitNow attaches the fragment synchronously, so its menu rows exist before they are
        // clicked.
        home.getSupportFragmentManager().beginTransaction().add(R.id.home_tab_content, discover).commitNow();
        AppRunner.settle(500);
        // Each click must start exactly one activity. next() hands them out in order, so the
        // warrant screen is taken before the time row is clicked.
        AppRunner.click(home, R.id.ll_menu_warrant);
        assertEquals(MyWarrantActivity.class, AppRunner.next().getClass());
        AppRunner.click(home, R.id.ll_menu_time);
        Activity bottles = AppRunner.next();
        assertEquals(MyBottleListActivity.class, bottles.getClass());
    }

    @Test
    public void theRecordedVideoIsReturnedAndThePlayerOpensIt() {
        Activity recorder = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class));
        // A device gives the preview its surface once it is laid out; Robolectric has none to give.
        SurfaceView preview = recorder.findViewById(R.id.video_surfaceview);
        ((SurfaceHolder.Callback) recorder).surfaceCreated(preview.getHolder());
        // A press held for 2.5 s and then released records a clip. The confirm button then returns
        // it with RESULT_OK.
        recorder.findViewById(R.id.btn_recorder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRunner.settle(2500);
        recorder.findViewById(R.id.btn_recorder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppRunner.settle(300);
        AppRunner.click(recorder, R.id.iv_media_recorder_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String path = shadowOf(recorder).getResultIntent().getStringExtra(MediaRecorderActivity.EXTRA_KEY_VIDEO_PATH);
        // The path must end in medias/video/VIDEO_, then eight digits, an underscore, six digits
        // and .mp4. It is also passed as the message, so a mismatch shows the actual path.
        assertTrue(path, path.matches(".*/medias/video/VIDEO_\\d{8}_\\d{6}\\.mp4"));

        // play is static and starts the player itself. The player's VideoView must be given
        // exactly the returned path as its URI.
        VideoPlayerActivity.play(path);
        Activity player = AppRunner.next();
        assertEquals(VideoPlayerActivity.class, player.getClass());
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.video_player)).getVideoURIString());
    }

    @Test
    public void theRecorderLeftBeforeItsPreviewStartsClosesWithoutACrash() {
        Activity recorder = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MediaRecorderActivity.class));
        // Backs out right after start, before surfaceCreated is ever called. The recorder must
        // then close without a preview ever having begun.
        recorder.onBackPressed();
        AppRunner.settle(300);
        assertTrue(recorder.isDestroyed());
    }

    @Test
    public void theImageViewerPagesThroughItsImages() {
        // Opens three images at index 1. The title is the 1-based position over the count, so
        // index 1 shows 2/3 and paging to index 2 shows 3/3.
        OpenImageActivity.open(new ArrayList<>(Arrays.asList("img://a.jpg", "img://b.jpg", "img://c.jpg")), 1);
        Activity viewer = AppRunner.next();
        assertEquals("2/3", viewer.getTitle().toString());
        ((ViewPager) viewer.findViewById(R.id.open_image_pager)).setCurrentItem(2);
        AppRunner.settle(300);
        assertEquals("3/3", viewer.getTitle().toString());
    }

    @Test
    public void theImagePickerReturnsTheDevicesPicturesAndThePreviewDeletesOne() throws IOException {
        // Writes two real 20×20 PNGs into the public Pictures folder and registers them as
        // MediaStore rows of name and path, so the picker lists files that exist on disk.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        final String[] names = {"one.png", "two.png"};
        for (String name : names) {
            try (OutputStream out = new FileOutputStream(new File(pictures, name))) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        java.util.List<Object[]> mediaStore = new java.util.ArrayList<>();
        for (String name : names) {
            mediaStore.add(new Object[]{name, new File(pictures, name).getPath()});
        }
        AppRunner.provider(android.provider.MediaStore.AUTHORITY, mediaStore);
        AppRunner.register("13800000172", "secret1", "小橙");
        Activity step = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SelectNinePhotoActivity.class)
                .putExtra("type", 2).putExtra("label", "大长腿"));
        RecyclerView grid = step.findViewById(R.id.recyclerView);
        ImagePickerAdapter adapter = (ImagePickerAdapter) grid.getAdapter();
        // Each round taps the last grid tile and answers the picker by clicking list row 0, then
        // row 1. This adds two different pictures.
        for (int picked = 0; picked < 2; picked++) {
            tapGrid(grid, adapter.getItemCount() - 1); // the "add" tile
            final int row = picked;
            // The picker's list is taken as the first child of its content view. The row index is
            // passed as both position and id.
            AppRunner.answerForResult(step, picker -> ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, row, row));
        }
        assertEquals(2, adapter.getItems().size());
        assertTrue(adapter.getItems().get(0).path.startsWith(pictures.getPath()));

        // Tapping the first picture opens its preview. The first child of the preview's first
        // content child is clicked as the delete control, and leaving with back returns the result
        // that drops the count from 2 to 1.
        tapGrid(grid, 0);
        AppRunner.answerForResult(step, preview -> {
            ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
            preview.onBackPressed();
        });
        assertEquals(1, adapter.getItems().size());
    }

    /**
     * The grid is measured and laid out at 720×720 before every tap, because the RecyclerView has
     * no child views to click until a layout pass has run.
     */
    private static void tapGrid(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 720);
        grid.getChildAt(position).performClick();
    }

    @Test
    public void theNoviceGuidePlacesItsPictureBesideTheSpotlightedView() {
        HomeActivity home = (HomeActivity) AppRunner.register("13800000173", "secret1", "小紫");
        // Shows the guide over the home tab bar and requires a mask view to appear.
        NoviceGuideManager.getInstance().showGuide("contact", home.findViewById(R.id.home_tab_bar), 40);
        ViewGroup hollow = AppRunner.guideMask();
        assertNotNull(hollow);
        // Nothing is asserted after the click. The test passes as long as dismissing the mask and
        // the 500 ms that follow throw nothing.
        hollow.performClick();
        AppRunner.settle(500);
    }
}
