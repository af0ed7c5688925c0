/*
 * Robolectric tests for app start and the splash activity. They check that MainApplication loads
 * the config and starts both SDKs, that the ad SDK is skipped when ads are off, and how
 * LogoActivity responds to granted or denied permissions and to a game already running below it.
 * Results are read from the logs, toasts, requested permissions and started intents.
 */
package com.velritra.xiaomi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;
import com.velritra.KdTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The order matters: the grant result arrays in the tests follow it, so index 0 is
     * READ_PHONE_STATE.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Collects just the message text logged under the tag, in the order it was logged.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void appStartsWithConfigAndInitsBothSdks() {
        // Robolectric builds the manifest's application before each test, so
        // MainApplication.onCreate has already loaded the config and called appInit.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals("your_app_id", KdTool.c.get("mi_app_id"));
        assertTrue(logs("HyDJ").contains("init your_app_id your_app_key"));
        assertTrue(logs("MimoSdk").contains("init your_app_id your_app_key your_app_token"));
        assertTrue(logs("KdTool").containsAll(Arrays.asList("===> HyDJ.onInitCompleted", "===> MimoSdk.onSdkInitSuccess")));
    }

    @Test
    public void adsOffSkipsMimo() {
        // Clears the logs from the startup appInit so that only this call's lines are checked.
        ShadowLog.reset();
        // AD_OPEN is static, so it is restored in finally to keep later tests with ads on.
        KdTool.AD_OPEN = false;
        try {
            Comm.appInit(RuntimeEnvironment.getApplication());
        } finally {
            KdTool.AD_OPEN = true;
        }
        assertTrue(logs("KdTool").contains("===> HyDJ.onInitCompleted"));
        assertTrue(logs("MimoSdk").isEmpty());
    }

    @Test
    public void splashWithBothPermissionsOpensGameAfterFiveSeconds() {
        // The activity is only created, not resumed, which is enough for it to show the notice and
        // request permissions.
        LogoActivity splash = Robolectric.buildActivity(LogoActivity.class).create().get();
        TextView notice = (TextView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(notice.getText().toString().startsWith("健康游戏忠告"));
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(splash).getNextStartedActivity(); // the permission dialog

        shadowOf(splash.getApplication()).grantPermissions(PERMISSIONS);
        // Request code 100 with both results 0, PERMISSION_GRANTED, is the path that goes on to
        // the game.
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[] { 0, 0 });
        // The game must start after exactly 5000 ms: nothing has started at 4999 ms, and one more
        // millisecond starts it.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Both flags start the game in a task that has been cleared, so the splash does not stay
        // below it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithOnePermissionDeniedTellsAndFinishes() {
        LogoActivity splash = Robolectric.buildActivity(LogoActivity.class).create().get();
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A result of -1, PERMISSION_DENIED, for the first permission must name that permission in
        // a toast and finish the splash.
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[] { -1, 0 });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("READ_PHONE_STATE"));
        assertTrue(splash.isFinishing());
        // Idling past the five seconds checks that a denial never leaves a delayed start behind.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashAboveRunningGameFinishesWithoutAsking() {
        ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class);
        // The task-root flag is set before create, as it would be when a game is already running
        // below, so the splash must finish without asking for permissions.
        shadowOf(controller.get()).setIsTaskRoot(false);
        LogoActivity splash = controller.create().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }
}
