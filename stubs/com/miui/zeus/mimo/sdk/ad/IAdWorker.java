// Stand-in for the Mimo ad SDK's worker for banner, interstitial and download ads.
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    void load(String slotId);

    void loadAndShow(String slotId);

    boolean isReady();

    void show();

    View updateAdView(View view, int index);

    void recycle();
}
