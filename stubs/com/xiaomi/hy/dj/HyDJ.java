// Stand-in for the HyDJ billing SDK: no billing service, so every payment answers unpaid unless a
// test's own call to setPaidForTest says otherwise. It logs what it is told under the tag HyDJ.
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.xiaomi.hy.dj.purchase.RepeatPurchase;

public class HyDJ {

    private static final String TAG = "HyDJ";
    private static final HyDJ instance = new HyDJ();
    private static boolean paid;

    public static void init(Context context, String appId, String appKey, InitCallback callback) {
        Log.i(TAG, "init " + appId + " " + appKey);
        if (appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty()) callback.onInitCompleted();
        else callback.onInitFail("app id and key are needed");
    }

    public static HyDJ getInstance() { return instance; }

    /** Only a test's own call may make payments succeed. */
    public static void setPaidForTest(boolean isPaid) { paid = isPaid; }

    public void onMainActivityCreate(Activity activity) { Log.i(TAG, "onMainActivityCreate " + activity); }

    public void onTerminate(Application application) { Log.i(TAG, "onTerminate " + application); }

    public void wxPay(Activity activity, RepeatPurchase purchase, PayResultCallback callback) {
        Log.i(TAG, "wxPay " + purchase.getChargeCode() + " " + purchase.getCpOrderId());
        if (paid) callback.onSuccess(purchase.getCpOrderId());
        else callback.onError(-1, "unpaid");
    }
}
