/*
 * Connects a Unity game to a payment SDK (HyDJ) and an ad SDK (MimoSdk) through static methods,
 * with all state kept in static fields. appInit runs at application start. unityInit must then
 * store the main activity, which the later pay, show, load and layout calls use, mostly by posting
 * work to its UI thread. Ads run in stages: initAD builds a worker for one type and starts its
 * first load, and createTask wraps a show call around a KdTimer. Each SDK listener reports
 * readiness through KdTool.setReady and the end of a show through the timer's done callback. Ids,
 * keys and sizes are read from the KdTool.c map.
 */
package com.velritra.xiaomi;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velritra.KdTimer;
import com.velritra.KdTool;
import com.velritra.MyCallback;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;
import com.xiaomi.hy.dj.PayResultCallback;
import com.xiaomi.hy.dj.purchase.RepeatPurchase;

import java.io.InputStream;
import java.util.HashMap;

public class Comm {

	/**
	 * Size reported by the last download onAdLoaded, where 0 means no ad is loaded. loadDownloadAd
	 * and onStimulateSuccess reset it to 0, and showDownloadAd will not show while it is 0 or
	 * less.
	 */
	private static int downloadSize = 0;

	/**
	 * HyDJ is initialised on every start, but the ad SDK only when KdTool.AD_OPEN is true. Both
	 * init listeners only log, so no result is stored or waited on.
	 */
	public static final void appInit(Application context) {
		// 各SDK初始化
		HyDJ.init(context, (String) KdTool.c.get("mi_app_id"), (String) KdTool.c.get("mi_app_key"), new InitCallback() {
			@Override
			public void onInitCompleted() {
				KdTool.logi("===> HyDJ.onInitCompleted");
			}

			@Override
			public void onInitFail(String s) {
				KdTool.logi("===> HyDJ.onInitFail");
			}
		});
		if (!KdTool.AD_OPEN) {
			return;
		}

		MimoSdk.init(context, (String) KdTool.c.get("mi_app_id"), (String) KdTool.c.get("mi_app_key"), (String) KdTool.c.get("mi_app_token"),
				new IMimoSdkListener(){
			@Override
			public void onSdkInitSuccess() {
				KdTool.logi("===> MimoSdk.onSdkInitSuccess");
			}

			@Override
			public void onSdkInitFailed() {
				KdTool.loge("===> MimoSdk.onSdkInitFailed");
			}
		});

	}

	public static final boolean isGoMain() { return true; }

	/**
	 * Must run before pay, dpToPx or any ad method, because they all read mainActivity. Of the
	 * methods here, only exit checks it for null.
	 */
	public static final void unityInit(Activity sa) {
		mainActivity = sa;
		HyDJ.getInstance().onMainActivityCreate(mainActivity);
	}

	/**
	 * 退出游戏
	 */
	public static final void exit() {
		if (mainActivity == null) { KdTool.loge("[exit]unityInit not finished."); return; }
		// Steps run in order: SDK teardown with the application, then finish, then System.exit(0),
		// which ends the process.
		HyDJ.getInstance().onTerminate(mainActivity.getApplication());
		mainActivity.finish();
		System.exit(0);
	}

	/**
	 * 支付计费
	 * @param feeCode
	 * @param fee
	 * @param productName
	 */
	public static final void pay(String feeCode, int fee, String productName) {
		// feeCode becomes the purchase charge code, productName goes to the game on success, and
		// fee is only logged.
		KdTool.logi("===> pay:"+feeCode+","+fee+","+productName);
		// 计费
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The order id is the current time in milliseconds as a string; for example, a
				// clock of 1234567 ms gives "1234567".
				String cpOrderId = System.currentTimeMillis()+"";
				RepeatPurchase purchase = new RepeatPurchase();
				purchase.setCpOrderId(cpOrderId);
				purchase.setChargeCode(feeCode);
				HyDJ.getInstance().wxPay(mainActivity, purchase, new PayResultCallback() {
					@Override
					public void onError(int i, String s) {
						KdTool.loge("===> mi pay onError:"+i+","+s);
						KdTool.alert(mainActivity, "支付取消或失败."+i);
					}

					@Override
					public void onSuccess(String s) {
						KdTool.logi("===> mi pay onSuccess:"+s);
						// On success, the Unity object and method named by buy_succ_object and
						// buy_succ_fn receive productName, and then a success alert is shown. On
						// error, only an alert with the error code is shown.
						KdTool.unitySendMessage(KdTool.c.get("buy_succ_object").toString(), KdTool.c.get("buy_succ_fn").toString(), productName);
						KdTool.alert(mainActivity, "支付成功!");
					}
				});
			}
		});
	}




	/////////////// ==================== KDADS ==================== ///////////////

	public static void initAD(String type) {
		KdTool.logi("===> initAD:"+type);

		// Only interstitial, video and download are accepted; banner and any other value do
		// nothing here. Banner needs no init because showBanner builds a new worker on each call.
		if (type.equals("interstitial")) 			initInterstitialAd();
		else if (type.equals("video"))		initVideoAd();
		else if (type.equals("download"))		initDownloadAd();
	}

	/**
	 * Has an empty body, so calling it does nothing.
	 */
	public static void onShowKds(String adsType, int kId, String para, String backupType) {
	}



	/////////////// ==================== 通用接口 ==================== ///////////////

	public static final MyCallback createTask(String kType, KdTimer kdTimer, HashMap kdConf) {
		// Each branch only captures kdTimer and defers the show until callback() runs. An unknown
		// kType is logged and null is returned, so callers must check the result before invoking
		// it.
		MyCallback task = null;
		if (kType.equals("interstitial")) {
			task = new MyCallback() {
				@Override
				public void callback() {
					showInterstitialAd(kdTimer);
				}
			};
		}
		else if (kType.equals("banner")) {
			task = new MyCallback() {
				@Override
				public void callback() {
					showBanner(kdTimer);
				}
			};
		}
		else if (kType.equals("download")) {
			task = new MyCallback() {
				@Override
				public void callback() {
					showDownloadAd(kdTimer);
				}
			};
		}
		else if (kType.equals("video")) {
			task = new MyCallback() {
				@Override
				public void callback() {
					showVideoAd(kdTimer);
				}
			};
		}
		else {
			KdTool.loge("===> [ERR!!!!!!]kdInitsPara ERROR!");
		}

		return task;
	}


	private static Activity mainActivity;

	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
		// Converts dp to pixels with the screen density and rounds; for example, 400 dp at density
		// 2.0 gives 800 px, and 25 dp at 1.5 gives 37.5, which rounds to 38.
		return Math.round(dp * displayMetrics.density);
	}

	/**
	 * Current banner container and worker, which showBanner replaces together.
	 */
	private static FrameLayout mBannerContainer;
	private static IAdWorker mBannerAd;

	/**
	 * Each call removes the previous banner container, recycles the previous worker and builds a
	 * fresh container and worker. The done callback fires on dismiss or failure.
	 */
	public static final void showBanner(KdTimer kdTimer) {
		// 一般横幅
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 清理
				if (mBannerContainer != null) {
					// Detaching the old container first stops banners from stacking in the content
					// view. The recycle call is wrapped because mBannerAd is null if an earlier
					// getAdWorker call threw.
					ViewGroup viewGroup = (ViewGroup)mBannerContainer.getParent();
					if (viewGroup != null) {
						viewGroup.removeView(mBannerContainer);
					}
					try { mBannerAd.recycle(); } catch (Exception e) { e.printStackTrace(); }
				}

				mBannerContainer = new FrameLayout(mainActivity);
				FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mainActivity.addContentView(mBannerContainer, containerParams);

				FrameLayout bannerIn = new FrameLayout(mainActivity);
				int bannerWidth = 400;
				if (KdTool.c.containsKey("mi_banner_width")) {
					// The value must be a plain integer string; for example, "320" becomes 640 px
					// at density 2.0. When the key is missing, the width stays at 400 dp.
					bannerWidth = Integer.parseInt((String) KdTool.c.get("mi_banner_width"));
				}
				FrameLayout.LayoutParams bannerInLayout = new FrameLayout.LayoutParams(dpToPx(bannerWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
				bannerInLayout.gravity = Gravity.CENTER_HORIZONTAL;
				mBannerContainer.addView(bannerIn, bannerInLayout);

				try {
					mBannerAd = AdWorkerFactory.getAdWorker(mainActivity, bannerIn, new MimoAdListener() {
						@Override
						public void onAdPresent() {
							KdTool.logi("===> banner onAdPresent");
							// The banner flag goes true on load and back to false once the banner
							// is on screen.
							KdTool.setReady("banner", false);
						}

						@Override
						public void onAdClick() {
							KdTool.logi("===> banner onAdClick");
						}

						@Override
						public void onAdDismissed() {
							KdTool.logi("===> banner onAdDismissed");
							// Dismissal and failure both end the timer's cycle, so a banner that
							// never loads still calls its done callback.
							kdTimer.getDoneCallback().callback();
						}

						@Override
						public void onAdFailed(String s) {
							KdTool.loge("===> banner onAdFailed:"+s);
							kdTimer.getDoneCallback().callback();
						}

						@Override
						public void onAdLoaded(int size) {
							KdTool.logi("===> banner onAdLoaded size:"+size);
							KdTool.setReady("banner", true);
						}

						@Override
						public void onStimulateSuccess() {
							KdTool.logi("===> banner onStimulateSuccess");
						}
					}, AdType.AD_BANNER);


					mBannerAd.loadAndShow((String) KdTool.c.get("mi_banner_id"));
				}
				catch (Exception e) { e.printStackTrace(); }
			}
		});
	}


	/**
	 * Timer of the latest showInterstitialAd call. The shared listener calls its done callback, so
	 * it must be set before any interstitial appears.
	 */
	private static KdTimer interstitialKdTimer;
	private static IAdWorker mInterstitialAd;

	/**
	 * Creates one worker attached to the decor view, runs on the caller's thread, and starts the
	 * first load. After that, each dismissal reloads through the listener.
	 */
	public static final void initInterstitialAd() {
		try {
			mInterstitialAd = AdWorkerFactory.getAdWorker(mainActivity, (ViewGroup) mainActivity.getWindow().getDecorView(), new MimoAdListener() {
				@Override
				public void onAdPresent() {
					KdTool.logi("===> inter onAdPresent");
					KdTool.setReady("interstitial", false);
					// The done callback fires as soon as the interstitial appears, not when it
					// closes.
					interstitialKdTimer.getDoneCallback().callback();
				}

				@Override
				public void onAdClick() {
					KdTool.logi("===> inter onAdClick");
				}

				@Override
				public void onAdDismissed() {
					KdTool.logi("===> inter onAdDismissed");
					loadIAd();
				}

				@Override
				public void onAdFailed(String s) {
					// A failed load only logs, so the next load comes from showInterstitialAd.
					KdTool.loge("===> inter onAdFailed:"+s);
				}

				@Override
				public void onAdLoaded(int size) {
					KdTool.logi("===> inter onAdLoaded size:"+size);
					KdTool.setReady("interstitial", true);
				}

				@Override
				public void onStimulateSuccess() {
					KdTool.logi("===> inter onStimulateSuccess");
				}
			}, AdType.AD_INTERSTITIAL);
		}
		catch (Exception e) { e.printStackTrace(); }

		loadIAd();
	}

	public static void showInterstitialAd(KdTimer kdTimer) {
		interstitialKdTimer = kdTimer;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is cleared before the check. If no ad is ready, this call only starts a
				// load and shows nothing, so the done callback waits for a later present.
				KdTool.setReady("interstitial", false);
				try {
					if (mInterstitialAd.isReady()) {
						mInterstitialAd.show();
					}
					else {
						mInterstitialAd.load((String) KdTool.c.get("mi_inter_id"));
					}
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
	}

 	public static void loadIAd() {
		// 加载
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mInterstitialAd.load((String) KdTool.c.get("mi_inter_id"));
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
	 }



	 /**
	  * Timer of the latest showVideoAd call, read by the listener on completion.
	  */
	 private static KdTimer videoKdTimer;
	 private static IRewardVideoAdWorker mVideoAd;

	 public static final void initVideoAd() {
		 try {
			 // The video worker gets its ad id when it is created, which is why its load() calls
			 // take no id, unlike the interstitial and download workers.
			 mVideoAd = AdWorkerFactory.getRewardVideoAdWorker(mainActivity, (String) KdTool.c.get("mi_video_id"), AdType.AD_REWARDED_VIDEO);
			 mVideoAd.setListener(new MimoRewardVideoListener(){
				 @Override
				 public void onVideoStart() {
					 KdTool.logi("===> video onVideoStart");
				 }

				 @Override
				 public void onVideoPause() {
					 KdTool.logi("===> video onVideoPause");
				 }

				 @Override
				 public void onVideoComplete() {
					 KdTool.logi("===> video onVideoComplete");
					 // Only a fully watched video reports completion, then a new video is
					 // preloaded. Dismiss and failure recycle the worker and put a new one in its
					 // place without calling the done callback; only dismiss preloads with it.
					 videoKdTimer.getDoneCallback().callback();
					 loadVideoAd();
				 }

				 @Override
				 public void onAdPresent() {
					 KdTool.logi("===> video onAdPresent");
				 }

				 @Override
				 public void onAdClick() {
					 KdTool.logi("===> video onAdClick");
				 }

				 @Override
				 public void onAdDismissed() {
					 KdTool.logi("===> video onAdDismissed");
					 try { mVideoAd.recycle(); } catch (Exception e) { e.printStackTrace(); }
					 // Rebuilding through initVideoAd creates a fresh worker and listener and also
					 // starts a load through loadVideoAd.
					 initVideoAd();
				 }

				 @Override
				 public void onAdFailed(String s) {
					 KdTool.loge("===> video onAdFailed:"+s);
					 try { mVideoAd.recycle(); } catch (Exception e) { e.printStackTrace(); }
					 try {
						 mVideoAd = AdWorkerFactory.getRewardVideoAdWorker(mainActivity, (String) KdTool.c.get("mi_video_id"), AdType.AD_REWARDED_VIDEO);
						 // The same listener is reused on the new worker. No load starts here, so
						 // the next one comes from showVideoAd.
						 mVideoAd.setListener(this);
					 } catch (Exception e) { e.printStackTrace(); }
				 }

				 @Override
				 public void onAdLoaded(int size) {
					 KdTool.logi("===> video onAdLoaded:"+size);
					 KdTool.setReady("video", true);
				 }

				 @Override
				 public void onStimulateSuccess() {
					 KdTool.logi("===> video onStimulateSuccess");
				 }
			 });
		 }
		 catch (Exception e) { e.printStackTrace(); }

		 loadVideoAd();
	 }

	 public static void showVideoAd(KdTimer kdTimer) {
		 videoKdTimer = kdTimer;
		 // Readiness is cleared on the caller's thread before the UI-thread work runs. A video
		 // that is not ready only triggers a load.
		 KdTool.setReady("video", false);

		 mainActivity.runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 try {
					 if (mVideoAd.isReady()) {
						 mVideoAd.show();
					 }
					 else {
						 mVideoAd.load();
					 }
				 } catch (Exception e) { e.printStackTrace(); }
			 }
		 });
	 }

	public static void loadVideoAd() {
		// 加载
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mVideoAd.load();
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
	}


	/**
	 * Timer, worker and overlay container for the download ad, kept between show and reward.
	 */
	private static KdTimer downloadKdTimer;
	private static IAdWorker mDownloadAd;
	private static FrameLayout mDownloadContainer;

	public static final void initDownloadAd() {
		try {
			// The worker gets no container because showDownloadAd takes the ad view from
			// updateAdView and places it in its own layout.
			mDownloadAd = AdWorkerFactory.getAdWorker(mainActivity, null, new MimoAdListener() {
				@Override
				public void onAdPresent() {
					KdTool.logi("===> download onAdPresent");
				}

				@Override
				public void onAdClick() {
					KdTool.logi("===> download onAdClick");
				}

				@Override
				public void onAdDismissed() {
					KdTool.logi("===> download onAdDismissed");
					loadDownloadAd();
				}

				@Override
				public void onAdFailed(String s) {
					KdTool.loge("===> download onAdFailed:"+s);
				}

				@Override
				public void onAdLoaded(int size) {
					KdTool.logi("===> download onAdLoaded size:"+size);
					downloadSize = size;
					KdTool.setReady("download", true);
				}

				@Override
				public void onStimulateSuccess() {
					KdTool.logi("===> download onStimulateSuccess");
					// Zeroing the size makes the next showDownloadAd refuse until a new load
					// reports a size. Then the timer is told it is done.
					downloadSize = 0;
					downloadKdTimer.getDoneCallback().callback();
				}
			}, AdType.AD_STIMULATE_DOWNLOAD);
		}
		catch (Exception e) { e.printStackTrace(); }

		loadDownloadAd();
	}

	public static void showDownloadAd(KdTimer kdTimer) {
		downloadKdTimer = kdTimer;
		KdTool.setReady("download", false);

		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				KdTool.logi("===> download showDownloadAd size:"+downloadSize);

				// Right after loadDownloadAd, the size stays 0 until onAdLoaded arrives. A show in
				// that window gets the alert and starts yet another load.
				if (downloadSize <= 0) {
					KdTool.alert(mainActivity, "暂无广告，请稍后再试……");
					loadDownloadAd();
					return;
				}

				try {
					// 清理
					if (mDownloadContainer != null) {
						// Only the old overlay is detached; the worker is kept and reused.
						ViewGroup viewGroup = (ViewGroup)mDownloadContainer.getParent();
						if (viewGroup != null) {
							viewGroup.removeView(mDownloadContainer);
						}
					}
					mDownloadContainer = new FrameLayout(mainActivity);
					// A full-screen container holds a box mi_down_width dp wide (400 by default),
					// centred horizontally, with its content centred inside.
					FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					mainActivity.addContentView(mDownloadContainer, containerParams);

					RelativeLayout downloadIn = new RelativeLayout(mainActivity);
					int downAdWidth = 400;
					if (KdTool.c.containsKey("mi_down_width")) {
						downAdWidth = Integer.parseInt((String) KdTool.c.get("mi_down_width"));
					}
					FrameLayout.LayoutParams downloadInLayout = new FrameLayout.LayoutParams(dpToPx(downAdWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
					downloadInLayout.gravity = Gravity.CENTER_HORIZONTAL;
					downloadIn.setGravity(Gravity.CENTER);
					mDownloadContainer.addView(downloadIn, downloadInLayout);

					// The ad view goes in first and the close button after it, so in the
					// RelativeLayout the 16 dp button is drawn on top at the top-right corner.
					View adv = mDownloadAd.updateAdView(null, 0);
					downloadIn.addView(adv);

					Button button_close = new Button(mainActivity);
					RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
					btParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // 右对齐
					btParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); // 上对齐
					button_close.setLayoutParams(btParams);
					// 从assets的文件加载图片，创建Bitmap对象
					Bitmap bitmap = getImageFromAssetsFile("close_24x24.png", mainActivity);
					// 创建Drawable对象
					Drawable drawable = new BitmapDrawable(mainActivity.getResources(), bitmap);
					// 设置背景drawable
					button_close.setBackground(drawable);
					downloadIn.addView(button_close);
					// Closing only detaches the overlay; it neither reloads nor calls the done
					// callback.
					button_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewGroup viewGroup = (ViewGroup)mDownloadContainer.getParent();
							if (viewGroup != null) {
								viewGroup.removeView(mDownloadContainer);
							}
						}
					});



				} catch (Exception e) { e.printStackTrace(); }
			}
		});
	}

	public static void loadDownloadAd() {
		// 加载
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Zeroing the size before the load keeps showDownloadAd from using the
					// previous ad's size.
					downloadSize = 0;
					mDownloadAd.load((String) KdTool.c.get("mi_down_id"));
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
	}


	/**
	 * Returns null if the asset cannot be opened or decoded; exceptions are printed, not thrown.
	 */
	public static Bitmap getImageFromAssetsFile(String name, Activity activity) {
		Bitmap image = null;
		AssetManager am = activity.getResources().getAssets();
		try {
			InputStream is = am.open(name);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}


	/////////////// ==================== LIFE CYCLE ==================== ///////////////




	public static final void onResume(Activity sa) { }
	  
	/**
	 * Pause and resume do nothing; only onDestroy releases the ad workers.
	 */
	public static final void onPause(Activity sa) { }

	// 在Destroy中回收广告
	public static final void onDestroy(Activity sa) {
		// All four recycles share one try, so an exception from one skips the ones after it.
		try {
			if (mBannerAd != null) 		{ mBannerAd.recycle();		}
			if (mInterstitialAd != null){ mInterstitialAd.recycle(); }
			if (mVideoAd != null) 		{ mVideoAd.recycle();		}
			if (mDownloadAd != null) 	{ mDownloadAd.recycle();	}
		} catch (Exception e) { e.printStackTrace(); }
 	}
}
