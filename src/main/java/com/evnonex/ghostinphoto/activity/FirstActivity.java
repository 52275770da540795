/*
 * Runs the app's start screen: a full-screen layout with a start button, a loading-time
 * interstitial over a covering layout, cross promotion, and a native ad whose icon appears in an
 * animated pop-up button. Tapping that button sets IsNativeAdVisible and fills layoutContainer
 * with the ad. Closing the ad, by its close button or by back press, clears the flag and requests
 * a new ad. After the interstitial closes or fails, the launching intent is checked for a promoted
 * package name and banner URL, which opens a full-screen promotion dialog and stores the name in
 * shared preferences; onNewIntent does the same for later intents. On the main screen, back press
 * opens an exit dialog that may hold a second native ad.
 */
package com.evnonex.ghostinphoto.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnonex.ghostinphoto.R;
import com.evnonex.ghostinphoto.fcm.AppInstalledReciever;
import com.evnonex.ghostinphoto.utils.AdUtils;
import com.evnonex.ghostinphoto.utils.CrossPromotion;
import com.photo.sharekit.AdmobAds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class FirstActivity extends Activity implements OnClickListener {
    private static final String LOADING_FULLSCREEN_AD_ID = "YOUR_LOADING_INTERSTITIAL_AD_UNIT_ID";
    private static final int REQUEST_PERMISSION_CAMERA = 111;
    Context context;
    Display display;
    Animation animation;
    WebView webView;
    String URL1 = "http://www.promo-host.example/BadgeAd/Android/startad.php?id=com.evnonex.ghostinphoto";
    /**
     * True while the native ad fills layoutContainer. The pop-up button and the start button do
     * nothing while it is set. Back press and the ad's close button clear it.
     */
    private boolean IsNativeAdVisible = false;
    /**
     * Order matters: index 0 (camera) is the one checked before starting LaunchActivity, and index
     * 1 (storage) is the one whose rationale decides a second request.
     */
    private String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String TAG = "com.evnonex.ghostinphoto";
    /**
     * Filled from the launching or new intent's extras and read by launchFCMDialog for the banner
     * image and the store link.
     */
    String appPackageNameFromFCM = null, appPackageUrlFromFCM = null;
    private AppInstalledReciever receiver = null;
    private RelativeLayout adLoadingLayout;
    private InterstitialAd mInterstitialAdloading;
    /**
     * Screen size in pixels, read in onCreate before any use. Height sizes the covering loading
     * layout; width sizes the promotion image.
     */
    private int height;
    private int width;
    private AdmobAds admobAdsObject = null;
    LinearLayout layoutContainer;
    ImageView popUpImageView;
    /**
     * Most recent native ad delivered to the pop-up loader; it is bound into a fresh view each
     * time the pop-up button is tapped.
     */
    private UnifiedNativeAd adviewNative;
    /**
     * Set by the first successful native load and never cleared afterwards, so it only tells
     * whether any ad has arrived.
     */
    boolean isNativeInstall;
    private LinearLayout requestPopup;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Counts consecutive pop-up load failures; a successful load resets it to zero.
     */
    private int popUpRetries = 0;

    /**
     * Both buttons dismiss the dialog and finish the activity. Yes first opens a store search
     * through actionView, which only shows a toast when offline, yet the activity still finishes.
     * Cancelling with back or outside touch leaves the activity open. When isNativeAd is true the
     * exit ad is placed in the dialog's container.
     */
    private void exitConfirmDialog(boolean isNativeAd) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        // A failure while setting the animation or background is only printed, so the dialog is
        // still shown.
        try {
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.exit_confirm_dialog_layout);
        // Width is stretched to the screen while the height wraps the layout content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(lp.width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        TextView btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                actionView("market://search?q=pub:Sample Studio");
                finish();
            }
        });
        TextView btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        LinearLayout layoutDialog = dialog.findViewById(R.id.layoutContainer_dialog);
        if (isNativeAd) {
            admobAdsObject.showAd(layoutDialog);
        }
        dialog.show();
    }

    // True when runtime permissions apply and the permission has not been granted yet.
    private boolean hasPermission(String perm) {
        return (isAboveLollipop() && (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, perm)));
    }

    private boolean isAboveLollipop() {
        // True from API 23, where permissions are granted at runtime.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private void refreshAdPopUp() {
        // Offline returns before any request is built. A failed load calls this method again, at
        // most three times in a row.
        if (!isConnectedToInternet()) return;

        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_POPUP_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Resetting the counter here gives a later failure streak a fresh set of three
                // retries.
                isNativeInstall = true;
                popUpRetries = 0;
                Bitmap preIcon;
                try {
                    // Icon choice: no icon gives the bundled ad icon; an icon with a drawable
                    // gives that drawable's bitmap; an icon without a drawable gives null, leaving
                    // the image empty. Any exception, such as a drawable that is not a
                    // BitmapDrawable, falls back to the bundled icon.
                    preIcon = unifiedNativeAd.getIcon() == null ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads) :
                            unifiedNativeAd.getIcon().getDrawable() != null ? ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap() : null;
                } catch (Exception e) {
                    preIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                popUpImageView.setImageBitmap(preIcon);
                adviewNative = unifiedNativeAd;
                // The button becomes visible and clickable only here, and its scale animation
                // repeats without end, as set in onCreate.
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // The counter is incremented even when no retry follows. From zero, failures one to three
        // retry while reading 0, 1 and 2; the fourth reads 3, does not retry, and leaves the
        // counter at 4 until a load succeeds.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retries at once while a connection exists, at most three times in a row, so a
                // lasting failure such as "no fill" does not flood the network with requests.
                if (popUpRetries++ < 3) refreshAdPopUp();
            }

        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The covering layout is forced to the full screen height and shown while the interstitial
     * loads. Closing the ad hides it, shows the toolbar and processes the notification intent. A
     * load failure hides it and processes the intent without touching the toolbar.
     */
    private void setUpLoadingTimeAd() {
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        adLoadingLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = adLoadingLayout.getLayoutParams();
        layoutParams.height = height;
        adLoadingLayout.setLayoutParams(layoutParams);

        mInterstitialAdloading = new InterstitialAd(this);
        mInterstitialAdloading.setAdUnitId(LOADING_FULLSCREEN_AD_ID);
        mInterstitialAdloading.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adLoadingLayout.setVisibility(View.GONE);
                findViewById(R.id.toolbarView).setVisibility(View.VISIBLE);
                fcmNotificationProccessing();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adLoadingLayout.setVisibility(View.GONE);
                fcmNotificationProccessing();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // The ad is shown only if the covering layout is still visible and the
                    // reference still exists. A back press or onStop before loading finishes hides
                    // the layout or nulls the field, so the ad is then never shown.
                    if (mInterstitialAdloading != null && mInterstitialAdloading.isLoaded() && adLoadingLayout != null && adLoadingLayout.getVisibility() == View.VISIBLE) {
                        mInterstitialAdloading.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mInterstitialAdloading.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Opens any URI with ACTION_VIEW only when a network is connected. Any failure to start an
     * activity, for example no app handling the scheme, is ignored silently.
     */
    public void actionView(String url) {
        if (isConnectedToInternet()) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after the loading interstitial ends, so the promotion dialog appears only after the ad.
     * Both extras must be present; the package name is then saved under the key
     * appPackageNameFromFCM, and apply writes it in the background.
     */
    void fcmNotificationProccessing() {
        Intent intent = getIntent();
        if (intent != null) {
            appPackageNameFromFCM = intent.getStringExtra(AdUtils.APP_PACKAGE_NAME);
            appPackageUrlFromFCM = intent.getStringExtra(AdUtils.APP_BANNER_URL);
            if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {
                launchFCMDialog();
                SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(AdUtils.FCM_CROSS_PROMO_PREF, MODE_PRIVATE).edit();
                edit.putString("appPackageNameFromFCM", appPackageNameFromFCM);
                edit.apply();
            }
        }
        Log.d("onCreate", "appPackageUrlFromFCM: " + appPackageNameFromFCM);
    }


    /**
     * Returns true as soon as any reported network is in the CONNECTED state. A missing service, a
     * null list or any exception gives false.
     */
    public boolean isConnectedToInternet() {
        try {
            ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect != null) {
                NetworkInfo[] info = connect.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Shows a full-screen promotion dialog for the package and banner URL held in the fields.
     */
    void launchFCMDialog() {
        final Dialog dialog = new Dialog(FirstActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        dialog.setContentView(R.layout.launch_fcm_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(lp.width, lp.height);
        // This later call overrides the earlier setCancelable(false), so back press can dismiss
        // the dialog.
        dialog.setCancelable(true);
        final ImageView ad_close = dialog.findViewById(R.id.ad_close);
        ad_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        FrameLayout lladv = dialog.findViewById(R.id.layoutContainer_dialog);
        lladv.setVisibility(View.VISIBLE);
        ImageView ivnativeAdSmallImg = lladv.findViewById(R.id.image);
        // The image is 90% of the screen width wide and a full width tall. With width 1080 that is
        // 1080 - 108 = 972 by 1080, using integer division.
        ivnativeAdSmallImg.getLayoutParams().width = width - (width / 10);
        ivnativeAdSmallImg.getLayoutParams().height = width;
        try {
            if (appPackageUrlFromFCM != null) {
                // The banner is fetched with the cache neither read nor written, so each opening
                // downloads it again. A placeholder shows while loading and an error drawable on
                // failure. The close icon is made visible once loading ends, whether it succeeded
                // or not.
                Picasso.with(FirstActivity.this).load(appPackageUrlFromFCM).resize(width - (width / 10), width).placeholder(R.drawable.progress_animation).error(R.drawable.error).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(ivnativeAdSmallImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        ad_close.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        ad_close.setVisibility(View.VISIBLE);
                    }
                });
            }
            ivnativeAdSmallImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store page for the notified package, then dismisses the dialog and
                    // logs the click. A missing store app or a logging failure is only printed.
                    try {
                        FirstActivity.this.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageNameFromFCM))
                        );
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    try {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageNameFromFCM);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }


    /**
     * Back press has three outcomes. If the native ad overlay is shown, it is closed and a new
     * pop-up ad is requested. If the loading layout is already gone, the exit dialog opens.
     * Otherwise only the loading layout is hidden, which also keeps a later interstitial from
     * showing.
     */
    @Override
    public void onBackPressed() {

        if (layoutContainer.getVisibility() == View.VISIBLE) {
            refreshAdPopUp();
            layoutContainer.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
        } else if (adLoadingLayout.getVisibility() == View.GONE) {
            // Whether the native ad is loaded decides whether the exit dialog fills its ad container.
            exitConfirmDialog(admobAdsObject.isAdLoaded());
        } else {
            adLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while the native ad overlay is up. This keeps repeated taps from stacking a second
     * ad view.
     */
    @Override
    public void onClick(View v) {
        if (IsNativeAdVisible) {
            return;
        }
        switch (v.getId()) {
            case R.id.popupButton:
                // The repeating animation is cancelled and cleared before hiding the button, so it
                // does not keep running on the hidden view.
                animation.cancel();
                animation.reset();
                requestPopup.clearAnimation();
                requestPopup.setVisibility(View.GONE);
                requestPopup.setEnabled(false);
                layoutContainer.setVisibility(View.VISIBLE);
                IsNativeAdVisible = true;
                // A new view is inflated on each tap, and any previous one is removed first. If no
                // ad has loaded yet, the container is shown empty while the flag is still set.
                if (layoutContainer.getVisibility() == View.VISIBLE && isNativeInstall) {
                    UnifiedNativeAdView adview = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateUnifiedNativeAdView(adviewNative, adview);
                    layoutContainer.removeAllViews();
                    layoutContainer.addView(adview);
                }
                break;
        }
    }

    /**
     * Order matters here: window features are set before setContentView, screen size is read
     * before setUpLoadingTimeAd uses height, and the animation's repeat count is set before
     * refreshAdPopUp can start it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_activity);
        context = this;

        // Created before setUpLoadingTimeAd and kept for the exit dialog, where its loaded state
        // decides whether the dialog holds an ad.
        admobAdsObject = new AdmobAds(context, "YOUR_EXIT_DIALOG_NATIVE_AD_UNIT_ID");

        display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(FirstActivity.this);

        setUpLoadingTimeAd();

        new CrossPromotion(context).crossPromotion();

        ImageView startButton = findViewById(R.id.start);

        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (IsNativeAdVisible) {
                    return;
                }
                // hasPermission returns true when the permission is still missing. So this branch
                // runs when the camera is granted, or on versions before runtime permissions. Only
                // the camera is checked here, although both permissions are requested together.
                if (!hasPermission(perms[0])) {
                    Intent in = new Intent(FirstActivity.this, LaunchActivity.class);
                    startActivity(in);
                } else {
                    ActivityCompat.requestPermissions(FirstActivity.this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA);
                }
            }
        });

        display = getWindowManager().getDefaultDisplay();
        MobileAds.initialize(FirstActivity.this, "YOUR_ADMOB_APP_ID");
        requestPopup = findViewById(R.id.popupButton);
        layoutContainer = findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        Bitmap doneIcon = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both dimensions use the bundled icon's width, making the pop-up image square.
        params.width = doneIcon.getWidth();
        params.height = doneIcon.getWidth();
        popUpImageView.setLayoutParams(params);
        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);
        animation.setRepeatCount(Animation.INFINITE);
        refreshAdPopUp();
        admobAdsObject.isAdLoaded();
        // Listens for package added and install broadcasts. These carry package: URIs, so the
        // filter needs the package data scheme to match them. The receiver is unregistered in
        // onDestroy.
        receiver = new AppInstalledReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A failed unregister is only printed, so destruction still completes.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles intents delivered while the activity already exists. Unlike the launch path, the
     * package name is saved and the dialog opens at once, without waiting for an interstitial.
     * getIntent still returns the launching intent, because setIntent is not called.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // An extra type of "test type" only shows the message extra as a toast, and processing
            // continues.
            if (extras.containsKey("type") && extras.getString("type").equals("test type")) {
                Toast.makeText(FirstActivity.this, extras.getString("message"), Toast.LENGTH_SHORT).show();
            }
            appPackageNameFromFCM = intent.getStringExtra(AdUtils.APP_PACKAGE_NAME);
            appPackageUrlFromFCM = intent.getStringExtra(AdUtils.APP_BANNER_URL);
            Log.d("onNewIntent", "appPackageNameFromFCM: " + appPackageNameFromFCM);
            if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {
                SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(AdUtils.FCM_CROSS_PROMO_PREF, MODE_PRIVATE).edit();
                edit.putString("appPackageNameFromFCM", appPackageNameFromFCM);
                edit.apply();
                launchFCMDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // LaunchActivity starts only when both camera and storage are granted.
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent in = new Intent(FirstActivity.this, LaunchActivity.class);
                    startActivity(in);
                } else {
                    // Asks again only when the camera is granted (so storage was refused) and
                    // storage was not refused for good ("don't ask again"). A refused camera ends
                    // the flow here.
                    if (!hasPermission(perms[0]) && ActivityCompat.shouldShowRequestPermissionRationale(this, perms[1])) {
                        ActivityCompat.requestPermissions(FirstActivity.this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nulling the interstitial makes the check in onAdLoaded fail, so an ad that finishes loading
     * while the activity is stopped is not shown over another screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mInterstitialAdloading = null;
        adLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Binds a native ad's assets into the inflated view. The video or image area gets one third of
     * the screen height: 1920 pixels gives 640. Only one of the two areas is registered and the
     * other is hidden. setNativeAd comes last, after every asset view has been set.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int dh = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaViewLayoutParams = mediaView.getLayoutParams();
        mediaViewLayoutParams.height = (int) (dh / 3.0F);

        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
        imageViewLayoutParams.height = (int) (dh / 3.0F);

        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(mediaViewLayoutParams);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setLayoutParams(imageViewLayoutParams);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            // With no video, the ad's first image is shown, if it has one.
            if (!nativeAd.getImages().isEmpty()) {
                imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            }
        }
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // Closing works like back press: it clears the container and the flag, then requests a
        // fresh pop-up ad.
        View closePopup = adView.findViewById(R.id.close_ad_popup);
        closePopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUp();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // With no icon, the icon view is hidden rather than left empty.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
}
