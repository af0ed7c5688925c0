// Stand-in for the Mimo ad SDK's worker factory, with a plain local ad service behind it: a load
// with a slot id gives one ad, shown as a labelled placeholder view. A click on that view is the
// user taking the offer (onAdClick, onStimulateSuccess); a long click closes it (onAdDismissed).
// A recycle is logged under the tag MimoSdk and releases the worker: later loads and shows do
// nothing. A worker with no container shows its ad over the activity's content.
package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new Worker(context, container, listener, type, null);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String slotId, AdType type) {
        return new Worker(context, null, null, type, slotId);
    }

    private static class Worker implements IAdWorker, IRewardVideoAdWorker {

        private final Context context;
        private final ViewGroup container;
        private final AdType type;
        private final String slotId;
        private MimoAdListener listener;
        private TextView adView;
        private boolean loaded;
        private boolean recycled;

        Worker(Context context, ViewGroup container, MimoAdListener listener, AdType type, String slotId) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.type = type;
            this.slotId = slotId;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) { this.listener = listener; }

        @Override
        public void load() { load(slotId); }

        @Override
        public void load(String id) {
            if (recycled) return;
            if (id == null || id.isEmpty()) {
                listener.onAdFailed("no slot id");
                return;
            }
            adView = new TextView(context);
            adView.setText("AD " + type + " " + id);
            adView.setGravity(Gravity.CENTER);
            adView.setBackgroundColor(Color.LTGRAY);
            adView.setTextColor(Color.BLACK);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                    listener.onStimulateSuccess();
                }
            });
            adView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((ViewGroup) v.getParent()).removeView(v);
                    listener.onAdDismissed();
                    return true;
                }
            });
            loaded = true;
            listener.onAdLoaded(1);
        }

        @Override
        public void loadAndShow(String id) {
            load(id);
            if (loaded) show();
        }

        @Override
        public boolean isReady() { return loaded; }

        @Override
        public void show() {
            if (recycled) return;
            if (!loaded) {
                listener.onAdFailed("no ad loaded");
                return;
            }
            loaded = false;
            if (container != null) container.addView(adView);
            else ((Activity) context).addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdPresent();
            // This stub reports the video as started and completed at once when it is shown, with
            // no video played; the real SDK plays a video first and reports completion only when
            // it ends.
            if (listener instanceof MimoRewardVideoListener) {
                ((MimoRewardVideoListener) listener).onVideoStart();
                ((MimoRewardVideoListener) listener).onVideoComplete();
            }
        }

        @Override
        public View updateAdView(View view, int index) { return adView; }

        @Override
        public void recycle() {
            Log.i("MimoSdk", "recycle " + type);
            loaded = false;
            recycled = true;
            if (adView != null && adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
