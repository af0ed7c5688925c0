/*
 * Robolectric tests that drive the four ad kinds through Comm against the Mimo stub workers,
 * inside a bare UnityPlayerActivity. Each test first calls Comm.unityInit with that activity, then
 * builds tasks with Comm.createTask and runs them. It reads the outcome from the views added to
 * the activity, the ready flags in KdTool, the logs under the tags KdTool and MimoSdk, and the
 * done counter. A rise in done means the ad code has handed control back to the game through the
 * timer's callback.
 */
package com.velritra.xiaomi;

import static com.velritra.xiaomi.StartTest.logs;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;
import com.velritra.KdTimer;
import com.velritra.KdTool;
import com.velritra.MyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and starts
     * with done at zero.
     */
    private final Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private int done;
    private final KdTimer timer = new KdTimer(new MyCallback() {
        @Override
        public void callback() { done++; }
    });

    private ViewGroup content() { return (ViewGroup) game.findViewById(android.R.id.content); }

    /**
     * Returns the child added most recently, which is how the tests reach what an ad flow has just
     * attached.
     */
    private static View last(View parent) { return ((ViewGroup) parent).getChildAt(((ViewGroup) parent).getChildCount() - 1); }

    /**
     * Converts dp to pixels as the layout code would: 400 dp is 400 px at density 1.0 and
     * Math.round(400 * 1.5) = 600 px at 1.5.
     */
    private int px(int dp) { return Math.round(dp * game.getResources().getDisplayMetrics().density); }

    @Test
    public void bannerShowsInOneContainerAndFailsToDone() {
        Comm.unityInit(game);
        MyCallback task = Comm.createTask("banner", timer, null);
        task.callback();
        task.callback();
        // Content holds the game's own FrameLayout plus one banner container, so two runs of the
        // task did not add a second container.
        assertEquals(2, content().getChildCount());
        ViewGroup banner = (ViewGroup) ((ViewGroup) last(content())).getChildAt(0);
        assertEquals(px(400), banner.getLayoutParams().width);
        assertTrue(banner.getChildAt(0) instanceof TextView);
        assertTrue(logs("KdTool").containsAll(Arrays.asList("===> banner onAdLoaded size:1", "===> banner onAdPresent")));
        // A banner that is showing clears its ready flag and does not count as done, because it
        // stays on screen.
        assertFalse(KdTool.isReady("banner"));
        assertEquals(0, done);

        // With the slot id gone, the stub's load reports onAdFailed, and the expected done of 1
        // shows that a failure also hands control back.
        KdTool.c.remove("mi_banner_id");
        task.callback();
        assertEquals(1, done);
    }

    @Test
    public void interstitialShowsWhenLoadedElseLoadsAndReloadsOnDismiss() {
        Comm.unityInit(game);
        // Loading ahead of time is what lets the next task show at once instead of only loading.
        Comm.initAD("interstitial");
        assertTrue(KdTool.isReady("interstitial"));
        MyCallback task = Comm.createTask("interstitial", timer, null);
        task.callback();
        assertEquals(1, done);
        assertFalse(KdTool.isReady("interstitial"));

        View ad = last(game.getWindow().getDecorView());
        // A long click is the stub's close; the test then expects the ad detached and a fresh one
        // already loaded.
        ad.performLongClick();
        assertNull(ad.getParent());
        assertTrue(KdTool.isReady("interstitial"));
        // The first call shows the reloaded ad and counts done; the second finds nothing ready, so
        // it only loads, leaving done at 2 and setting the flag again.
        task.callback();
        task.callback();
        assertEquals(2, done);
        assertTrue(KdTool.isReady("interstitial"));
    }

    @Test
    public void videoCompletesToDoneAndLoadsTheNext() {
        Comm.unityInit(game);
        Comm.initAD("video");
        assertTrue(KdTool.isReady("video"));
        Comm.createTask("video", timer, null).callback();
        assertEquals(1, done);
        // The flag is set again straight after the video completes, so the next video is loaded
        // without waiting for the ad to close.
        assertTrue(KdTool.isReady("video"));
        assertTrue(logs("KdTool").contains("===> video onVideoStart"));
        last(content()).performLongClick();
        Comm.createTask("video", timer, null).callback();
        assertEquals(2, done);

        KdTool.c.remove("mi_video_id");
        // Without an id the load fails, so the following task neither shows nor counts done and
        // the flag stays clear.
        Comm.initAD("video");
        Comm.createTask("video", timer, null).callback();
        assertEquals(2, done);
        assertFalse(KdTool.isReady("video"));

        // fails once more on the worker made without an id, then loads and shows on a new one
        KdTool.c.put("mi_video_id", "video_after_failure");
        for (int i = 0; i < 3; i++) Comm.createTask("video", timer, null).callback();
        assertEquals(3, done);
    }

    @Test
    public void downloadShowsWithCloseAndNeedsANewLoadAfterTheOffer() {
        Comm.unityInit(game);
        Comm.initAD("download");
        assertTrue(KdTool.isReady("download"));
        MyCallback task = Comm.createTask("download", timer, null);
        task.callback();
        View container = last(content());
        ViewGroup box = (ViewGroup) ((ViewGroup) container).getChildAt(0);
        assertEquals(px(400), box.getLayoutParams().width);
        Button close = (Button) box.getChildAt(1);
        // The close button is 16 dp wide on screen, while its background bitmap stays at 24
        // pixels, since the image is not scaled to the button.
        assertEquals(px(16), close.getLayoutParams().width);
        assertEquals(24, ((BitmapDrawable) close.getBackground()).getBitmap().getWidth());

        // A click on the ad is the stub's way of taking the offer, which counts done once.
        box.getChildAt(0).performClick();
        assertEquals(1, done);
        // After the offer no ad is left, so the task shows the no-ad toast instead of counting
        // done, and the flag shows that a new load has been made.
        task.callback();
        assertEquals("暂无广告，请稍后再试……", ShadowToast.getTextOfLatestToast());
        assertEquals(1, done);
        assertTrue(KdTool.isReady("download"));

        close.performClick();
        assertNull(container.getParent());
    }

    @Test
    public void unknownTypeIsRefused() {
        Comm.unityInit(game);
        assertNull(Comm.createTask("splash", timer, null));
        assertTrue(logs("KdTool").contains("===> [ERR!!!!!!]kdInitsPara ERROR!"));
        Comm.initAD("splash");
        assertEquals("===> initAD:splash", logs("KdTool").get(logs("KdTool").size() - 1));
    }

    @Test
    public void onDestroyRecyclesEveryWorker() {
        Comm.unityInit(game);
        Comm.createTask("banner", timer, null).callback();
        Comm.initAD("interstitial");
        Comm.initAD("video");
        Comm.initAD("download");
        Comm.onDestroy(game);
        assertTrue(logs("MimoSdk").containsAll(Arrays.asList("recycle AD_BANNER", "recycle AD_INTERSTITIAL",
                "recycle AD_REWARDED_VIDEO", "recycle AD_STIMULATE_DOWNLOAD")));
        assertEquals(0, ((ViewGroup) ((ViewGroup) last(content())).getChildAt(0)).getChildCount());
    }
}
