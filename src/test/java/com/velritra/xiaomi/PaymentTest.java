/*
 * Robolectric tests for payment and exit through Comm against the HyDJ stub, checked through the
 * logs under the tags HyDJ, UnityPlayer and KdTool and through the latest toast. Payments fail
 * unless a test turns on the stub's static paid flag.
 */
package com.velritra.xiaomi;

import static com.velritra.xiaomi.StartTest.logs;
import static org.junit.Assert.*;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;
import com.velritra.KdTool;
import com.xiaomi.hy.dj.HyDJ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static Activity game() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Comm.unityInit(game);
        return game;
    }

    @Test
    public void unpaidTellsThePlayerAndNotTheGame() {
        Activity game = game();
        assertTrue(logs("HyDJ").contains("onMainActivityCreate " + game));
        long before = System.currentTimeMillis();
        Comm.pay("fee_1", 600, "gems");
        // The stub's newest HyDJ line is "wxPay <charge code> <order id>", so index 1 is the
        // charge code and index 2 is the order id.
        String[] wxPay = logs("HyDJ").get(logs("HyDJ").size() - 1).split(" ");
        assertEquals("fee_1", wxPay[1]);
        long orderId = Long.parseLong(wxPay[2]);
        // The order id must be a millisecond timestamp taken while pay ran.
        assertTrue(orderId >= before && orderId <= System.currentTimeMillis());
        assertEquals("支付取消或失败.-1", ShadowToast.getTextOfLatestToast());
        // A failed payment shows a toast but sends nothing to the game.
        assertTrue(logs("UnityPlayer").isEmpty());
    }

    @Test
    public void paidTellsTheGameAndThePlayer() {
        game();
        HyDJ.setPaidForTest(true);
        try {
            Comm.pay("fee_1", 600, "gems");
        } finally {
            // The paid flag is static and would otherwise stay on for later tests, so it is reset
            // in finally.
            HyDJ.setPaidForTest(false);
        }
        // The game's success message goes to the object and method named by the buy_succ_object
        // and buy_succ_fn config keys, with the product name as its argument.
        assertEquals(KdTool.c.get("buy_succ_object") + "." + KdTool.c.get("buy_succ_fn") + "(gems)", logs("UnityPlayer").get(0));
        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitBeforeUnityInitDoesNothing() {
        // Passing null clears the activity Comm keeps, so exit sees an unfinished unityInit.
        Comm.unityInit(null);
        Comm.exit();
        assertTrue(logs("KdTool").contains("[exit]unityInit not finished."));
        assertFalse(logs("HyDJ").toString().contains("onTerminate"));
    }

    @Test
    public void exitTerminatesHyDJFinishesAndEndsTheProcess() {
        Activity game = game();
        SecurityManager old = System.getSecurityManager();
        // System.exit becomes an exception so the JVM keeps running; the empty checkPermission
        // lets every other action through, including putting the old manager back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) { }

            @Override
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            Comm.exit();
            fail("the process should have ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(logs("HyDJ").contains("onTerminate " + game.getApplication()));
        assertTrue(game.isFinishing());
    }
}
