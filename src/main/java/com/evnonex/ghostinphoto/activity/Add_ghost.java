/*
 * Lets the user place ghost images over a photo whose file path arrives in the "image" intent
 * extra, then save and share the composed picture. onCreate decodes the photo scaled so its longer
 * side fits the screen width (at most 1000 px) and rotated by its EXIF tag, and fills a gallery
 * with small ghost thumbnails. Picking a thumbnail decodes the matching large ghost into a new
 * SandboxView inside the ghost frame. The seek bar redraws that ghost with a new alpha, and the
 * done button captures the composed layout's drawing cache, writes it as a JPEG and opens the
 * Photoshare activity. A native-ad popup and an interstitial load alongside; while the native ad
 * is open, IsNativeAdVisible turns clicks, gallery touches and picks into no-ops.
 */
package com.evnonex.ghostinphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.evnonex.ghostinphoto.R;
import com.evnonex.ghostinphoto.SandboxView;
import com.evnonex.ghostinphoto.utils.AdUtils;
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Add_ghost extends Activity implements View.OnClickListener {
    Context context;
    ImageView ghost, opacitybtn, done;
    Gallery ghostgallery;
    ImageView photo;
    RelativeLayout secondLayout;
    Display display;
    private SeekBar opacitybar;
    RelativeLayout mainLayout;
    /**
     * imagebm is the same bitmap as pic_result, the decoded photo, and its size is used for the
     * ghost frame. bitmap_gallery keeps the last picked large ghost at full opacity, so every
     * opacity change starts from the untouched original.
     */
    Bitmap imagebm = null, bitmap_gallery = null;
    FrameLayout ghostframe;
    SandboxView sandView;
    /**
     * Target size of the decoded photo, set by getAspectRatio; it must run before
     * getResizedOriginalBitmap, which reads both values.
     */
    int imagwidth, imageheight;
    Uri fileUri = null;
    /**
     * Length of the photo's longer side after scaling, chosen from the screen width in onCreate.
     */
    float maxResolution;
    /**
     * Rotation in degrees read from the photo's EXIF tag and applied after scaling in
     * getResizedOriginalBitmap.
     */
    public float Orientation;
    int widthOfscreen = 0, heightOfScreen = 0;
    /**
     * Current ghost alpha, from 50 up to 255; it is the seek bar progress plus 50, so a ghost
     * never becomes fully transparent.
     */
    int minValue = 50;
    /**
     * Set once any ghost is picked; the opacity and done buttons refuse to act until then.
     */
    Boolean ghostAdded = false;
    /**
     * The gallery position indexes both this array and bigghosts, so the two must keep the same
     * order and length (22 each).
     */
    Integer[] smallghosts = {R.drawable.ghost_small1,
            R.drawable.ghost_small2, R.drawable.ghost_small3,
            R.drawable.ghost_small4, R.drawable.ghost_small5,
            R.drawable.ghost_small6, R.drawable.ghost_small7,
            R.drawable.ghost_small8, R.drawable.ghost_small9,
            R.drawable.ghost_small10, R.drawable.ghost_small11,
            R.drawable.ghost_small12, R.drawable.ghost_small13,
            R.drawable.ghost_small14, R.drawable.ghost_small15,
            R.drawable.ghost_small16, R.drawable.ghost_small17,
            R.drawable.ghost_small18, R.drawable.ghost_small19,
            R.drawable.ghost_small20, R.drawable.ghost_small21,
            R.drawable.ghost_small22
    };
    Integer[] bigghosts = {R.drawable.ghost_big1,
            R.drawable.ghost_big2, R.drawable.ghost_big3, R.drawable.ghost_big4,
            R.drawable.ghost_big5, R.drawable.ghost_big6, R.drawable.ghost_big7,
            R.drawable.ghost_big8, R.drawable.ghost_big9,
            R.drawable.ghost_big10, R.drawable.ghost_big11,
            R.drawable.ghost_big12, R.drawable.ghost_big13,
            R.drawable.ghost_big14, R.drawable.ghost_big15,
            R.drawable.ghost_big16, R.drawable.ghost_big17,
            R.drawable.ghost_big18, R.drawable.ghost_big19,
            R.drawable.ghost_big20, R.drawable.ghost_big21,
            R.drawable.ghost_big22
    };
    Bitmap pic_result = null;
    /**
     * True once a native ad has loaded; the popup button only inflates the ad view when it is set.
     */
    boolean isNativeInstall;

    private InterstitialAd mInterstitialAd;
    String imagepath = null;
    private LinearLayout requestPopup;
    ImageView popUpImageView;
    LinearLayout layoutContainer;
    /**
     * Latest loaded native ad, kept by the load callback until the popup button shows it.
     */
    private com.google.android.gms.ads.formats.UnifiedNativeAd adviewNative;
    Animation animation;
    /**
     * While true, the native ad covers the screen and clicks, gallery touches and gallery picks
     * are ignored.
     */
    private boolean IsNativeAdVisible = false;
    /**
     * Counts consecutive native-ad load failures. A successful load resets it to zero.
     */
    private int popUpRetries = 0;

    /**
     * Draws the source into a new ARGB_8888 bitmap through a paint with the given alpha, leaving
     * the source unchanged so repeated changes do not compound. With opacity 128, each pixel's
     * alpha is scaled by 128/255, about half.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAlpha(opacity);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * Reads only the image bounds, without decoding pixels, and fits the longer side to
     * maxResolution. For example, a 4000×3000 file with maxResolution 720 gives a ratio of about
     * 1.333, so width becomes 720 and height 540. A 3000×4000 file gives height 720 and width 540.
     */
    private void getAspectRatio(String imagePath) {
        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, o);
        float aspectRatio = (o.outWidth / (float) o.outHeight);
        float width;
        float height;
        if (aspectRatio > 1) {
            width = maxResolution;
            height = width / aspectRatio;
        } else {
            height = maxResolution;
            width = aspectRatio * height;
        }
        imagwidth = (int) width;
        imageheight = (int) height;
    }

    /**
     * Maps the EXIF orientation tag to degrees. Flipped or transposed values, a missing tag and
     * read errors all give 0.
     */
    private float getImageOrientation(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int rotation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Decodes in two passes: first bounds only, then pixels with a power-of-two inSampleSize,
     * before a matrix scales to the exact target and rotates. Returns null if the file cannot be
     * read.
     */
    private Bitmap getResizedOriginalBitmap(String sourcepath) {
        try {
            BitmapFactory.Options bf = new BitmapFactory.Options();
            bf.inJustDecodeBounds = true;
            InputStream istream = new FileInputStream(sourcepath);
            BitmapFactory.decodeStream(istream, null, bf);
            istream.close();
            final int actualwidth = bf.outWidth;
            final int actualheight = bf.outHeight;
            int factor = 1;
            int resizeWidth = imagwidth;
            int resizeHeight = imageheight;
            int actualWidthTemp = actualwidth;
            int actualHeightTemp = actualheight;
            // Halves while the half is still wider than the target, so the sampled image stays at
            // least as wide as the target. For example, 4000 wide with a 720 target goes
            // 4000→2000→1000 and stops because 500 < 720, giving factor 4 and a 1000×750 estimate.
            // Both ratios are then 0.72, producing 720×540.
            while (actualWidthTemp / 2 > resizeWidth) {
                actualWidthTemp /= 2;
                actualHeightTemp /= 2;
                factor *= 2;
            }
            final float widthRatio = resizeWidth / (float) actualWidthTemp;
            final float heightRatio = resizeHeight / (float) actualHeightTemp;
            bf.inJustDecodeBounds = false;
            bf.inDither = false;
            bf.inSampleSize = factor;
            bf.inScaled = false;
            bf.inPreferredConfig = Bitmap.Config.ARGB_8888;
            istream = new FileInputStream(sourcepath);
            Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(istream, null, bf);
            istream.close();
            Matrix matrix = new Matrix();
            // Scaling comes before rotation, so the target size applies to the unrotated image. A
            // 90° tag then turns 720×540 into 540×720.
            matrix.postScale(widthRatio, heightRatio);
            matrix.postRotate(Orientation);
            return Bitmap.createBitmap(sampledSrcBitmap, 0, 0,
                    sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when none does, when
     * the service or list is null, and on any exception.
     */
    private boolean isConnectedToInternet() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++)
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }

            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Does nothing offline, and then no retry is scheduled. When a load fails while online,
     * another load is requested at once from the failure callback, at most three times in a row.
     */
    private void refreshAdPopUp() {

        if (!isConnectedToInternet())
            return;

        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // Show the ad.
                        isNativeInstall = true;
                        // Resetting after a success gives a later failure its full set of retries
                        // again.
                        popUpRetries = 0;
                        Bitmap icon = null;
                        try {
                            // If there is an icon object with no drawable, icon stays null and the
                            // image view is cleared. The fallback resource is used only when the
                            // icon itself is absent, or when reading it throws, for example if the
                            // drawable is not a BitmapDrawable.
                            if (unifiedNativeAd.getIcon() != null) {
                                if (unifiedNativeAd.getIcon().getDrawable() != null) {
                                    BitmapDrawable bmpdr = ((BitmapDrawable) unifiedNativeAd.getIcon()
                                            .getDrawable());
                                    icon = bmpdr.getBitmap();
                                }


                            } else {
                                icon = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.ic_action_ads);
                            }

                        } catch (Exception e) {
                            icon = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_action_ads);
                        }
                        popUpImageView.setImageBitmap(icon);
                        // Kept for the popup button, which builds the ad view from this ad when
                        // tapped.
                        adviewNative = unifiedNativeAd;

                        // The popup button pulses, because onCreate sets the scale animation to
                        // repeat without end.
                        requestPopup.setVisibility(View.VISIBLE);
                        requestPopup.setEnabled(true);
                        requestPopup.startAnimation(animation);


                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A lasting failure such as "no fill" must not flood the network with requests.
                if (popUpRetries++ < 3) refreshAdPopUp();

            }
        }).build();


        adLoader.loadAd(new AdRequest.Builder().build());


    }

    /**
     * Sharing runs first and uses the drawing cache enabled by the done branch of onClick. If that
     * cache is null, saveImageFoShare removes the empty file and the share intent carries no data.
     * The interstitial is shown only if one has finished loading.
     */
    public void ShowAd() {

        shareimage_sharekit("GhostInPhoto", "GhostInPhoto", secondLayout.getDrawingCache());
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open native ad, re-enables the opacity bar and asks for a
        // new popup ad. Only a back press with no ad open leaves the activity.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            opacitybar.setEnabled(true);
            refreshAdPopUp();
            layoutContainer.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
            sandView.checkAdVisibility(IsNativeAdVisible);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is inert while the native ad covers the screen.
        if (IsNativeAdVisible) return;
        switch (v.getId()) {
            case R.id.ghostbtn:
                // The gallery and the opacity bar take turns: opening the gallery hides the bar,
                // and the opacity button hides the gallery.
                if (ghostgallery.getVisibility() == View.INVISIBLE) {
                    opacitybar.setVisibility(View.INVISIBLE);
                    ghostgallery.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.opacitybtn:
                ghostgallery.setVisibility(View.INVISIBLE);
                if (!ghostAdded) {
                    opacitybar.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), "Please Select a ghost and then change opacity ....", Toast.LENGTH_SHORT).show();

                } else {
                    opacitybar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.done:
                if (!ghostAdded) {
                    Toast.makeText(getApplicationContext(), "Add atleast one ghost", Toast.LENGTH_SHORT).show();
                } else {
                    // A transparent background keeps the layout colour out of the capture.
                    // Enabling the drawing cache here is what lets ShowAd read the composed image.
                    secondLayout.setBackgroundColor(Color.TRANSPARENT);
                    secondLayout.setDrawingCacheEnabled(true);
                    ShowAd();

                }
                break;

            case R.id.popupButton:
                // The opacity bar is disabled and the popup's animation stopped before the ad view
                // takes over the screen. The flag is then passed to the SandboxView.
                opacitybar.setEnabled(false);
                animation.cancel();
                animation.reset();
                requestPopup.clearAnimation();
                requestPopup.setVisibility(View.GONE);
                requestPopup.setEnabled(false);

                layoutContainer.setVisibility(View.VISIBLE);
                IsNativeAdVisible = true;
                sandView.checkAdVisibility(IsNativeAdVisible);
                // Without a loaded ad, isNativeInstall is false and the container is shown empty;
                // back or the ad's close button hides it again.
                if (layoutContainer.getVisibility() == View.VISIBLE && isNativeInstall) {

                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateUnifiedNativeAdView(adviewNative, adView);
                    layoutContainer.removeAllViews();
                    layoutContainer.addView(adView);

                }

                break;

        }
    }

    /**
     * Recycles the given bitmap if it is still alive. Destroying the layout's drawing cache means
     * the next done builds a fresh capture.
     */
    private void sample(Bitmap bitmap) {

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();

        }
        secondLayout.clearDisappearingChildren();
        secondLayout.destroyDrawingCache();
    }

    /**
     * Writes the bitmap as a JPEG named by the current epoch second under the external storage
     * directory's dir folder. For example, dir "GhostInPhoto" gives
     * <external>/GhostInPhoto/<seconds>.jpg. A file with the same name, saved within the same
     * second, is deleted and replaced. Returns the path even if writing later failed.
     */
    private String saveImageFoShare(String dir, int quailty, Bitmap source) {
        String fullPath = Environment.getExternalStorageDirectory() + File.separator
                + dir + File.separator;
        File dirs = new File(fullPath);
        dirs.mkdirs();
        String imagepath = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            String date = System.currentTimeMillis() / 1000 + "";
            imagepath = fullPath + date + ".jpg";
            File file = new File(imagepath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                // If source is null, compress throws NullPointerException.
                source.compress(Bitmap.CompressFormat.JPEG, quailty, bos);
                bos.flush();

            } catch (NullPointerException e) {
                // No capture to write: the empty file goes, so it is not shared.
                file.delete();
            }
            bos.close();
            // The media scan makes the new file visible to gallery apps; the completion callback
            // does nothing.
            MediaScannerConnection.scanFile(Add_ghost.this,
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

        } catch (IOException e) {

        }
        return imagepath;
    }

    private void shareimage_sharekit(String albumname, String appname, Bitmap bitmap) {

        // The URI is set only if the file still exists after saving. Otherwise the Photoshare
        // intent gets null data.
        String imagepath = saveImageFoShare(albumname, 100, bitmap);
        File imagefile = new File(imagepath);
        Uri imageuri = null;
        if (imagefile.exists()) {
            imageuri = Uri.fromFile(imagefile);
        }

        Intent i = new Intent(this, Photoshare.class);
        i.setData(imageuri);
        // Photoshare receives the two ad identifiers and the app name as extras. The image itself
        // travels as the intent data.
        i.putExtra("NativeAdId", "YOUR_PLACEMENT_ID");
        i.putExtra("AdmobAdId", AdUtils.ADMOB_AD_UNIT_ID_SHARE);
        i.putExtra("appname", appname);
        startActivity(i);
        System.gc();
        // Runs after the share activity is started: it recycles the captured bitmap and drops the
        // layout's drawing cache.
        sample(bitmap);

    }

    /**
     * Works depth-first, detaching each view's background callback and emptying every view group
     * after its children have been visited.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Called when the activity is starting.  This is where most initialization
     * should go: calling {@link #setContentView(int)} to inflate the
     * activity's UI, using {@link #findViewById} to programmatically interact
     * with widgets in the UI, calling
     * {@link #managedQuery(Uri, String[], String, String[], String)} to retrieve
     * cursors for data being displayed, etc.
     *
     * <p>You can call {@link #finish} from within this function, in
     * which case onDestroy() will be immediately called after {@link #onCreate} without any of
     * the rest of the activity lifecycle ({@link #onStart}, {@link #onResume}, {@link #onPause}, etc) executing.
     *
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
     * @see #onStart
     * @see #onSaveInstanceState
     * @see #onRestoreInstanceState
     * @see #onPostCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_ghost);
        context = this;
        ghost = findViewById(R.id.ghostbtn);
        opacitybtn = findViewById(R.id.opacitybtn);
        opacitybar = findViewById(R.id.opacitybar);
        done = findViewById(R.id.done);
        mainLayout = findViewById(R.id.main);
        ghostgallery = findViewById(R.id.ga);
        photo = findViewById(R.id.image);
        ghostframe = findViewById(R.id.ghostlayout);
        secondLayout = findViewById(R.id.example);
        // The interstitial is requested at start and again after each close, so a later done may
        // find one ready.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();

        // If reading the metrics fails, both sizes stay 0, so maxResolution and the thumbnail size
        // become 0.
        try {
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
            // empty
        }
        widthOfscreen = metrics.widthPixels;
        heightOfScreen = metrics.heightPixels;
        // This amounts to taking the screen width capped at 1000. A 720-wide screen gives 720, and
        // a 1440-wide screen gives 1000.
        if (widthOfscreen < 550 || widthOfscreen <= 1000) {
            maxResolution = widthOfscreen;
        } else {
            maxResolution = 1000;
        }
        // The order matters: orientation and target size must be known before decoding. A null
        // result, an OutOfMemoryError or any other exception shows a toast and finishes the
        // activity.
        try {
            imagepath = getIntent().getStringExtra("image");
            Orientation = getImageOrientation(imagepath);
            getAspectRatio(imagepath);
            pic_result = getResizedOriginalBitmap(imagepath);
            if (pic_result != null) {
                photo.setImageBitmap(pic_result);
            } else {
                Toast.makeText(context, "Image format not supported",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            // imagebm shares the photo bitmap, so recycling it in onDestroy frees the bitmap shown
            // in the photo view.
            imagebm = pic_result;
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(),
                    "Insufficient memory, please free some memory space",
                    Toast.LENGTH_SHORT).show();

            finish();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image format not supported2",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        ghostgallery.setAdapter(new ImageAdapter(this));
        ghostgallery.setVisibility(View.INVISIBLE);
        ghost.setOnClickListener(this);
        opacitybtn.setOnClickListener(this);
        done.setOnClickListener(this);
        // Returning true while the ad is visible consumes the touch, so the gallery cannot scroll
        // or select.
        ghostgallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (IsNativeAdVisible) return true;
                else return false;
            }
        });
        ghostgallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                if (IsNativeAdVisible) return;

                // Each pick stacks a new SandboxView on top of the earlier ones, and
                // bitmap_gallery and sandView switch to the latest ghost. The opacity bar
                // therefore acts only on the newest ghost.
                ghostgallery.setVisibility(View.INVISIBLE);

                try {
                    ghostAdded = true;
                    bitmap_gallery = BitmapFactory.decodeResource(getResources(), bigghosts[pos]);
                    sandView = new SandboxView(getApplicationContext(), bitmap_gallery);
                    ghostframe.addView(sandView);
                    // The ghost frame takes the photo's decoded size, so the ghosts share the
                    // photo's bounds.
                    ViewGroup.LayoutParams params = ghostframe.getLayoutParams();
                    params.height = imagebm.getHeight();
                    params.width = imagebm.getWidth();

                } catch (OutOfMemoryError e) {
                    Toast.makeText(
                            getApplicationContext(),
                            " Out of memory.initializing tattoos..",
                            Toast.LENGTH_LONG).show();
                    // On an OutOfMemoryError, every ghost view is removed from the frame, not only
                    // the one that failed.
                    ghostframe.removeAllViews();
                } catch (Exception e) {
                    // empty
                }

            }
        });
        opacitybar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (bitmap_gallery != null) {
                            // For example, progress 100 gives alpha 150, and progress 220 gives
                            // 270, which is capped at 255. Each change redraws from the untouched
                            // bitmap_gallery and hands the copy to sandView.
                            minValue = progress + 50;
                            if (minValue >= 255) {
                                minValue = 255;
                            }
                            Bitmap bitmap_gallery1 = adjustOpacity(bitmap_gallery, minValue);
                            sandView.updateimage(bitmap_gallery1);
                            ghostframe.invalidate();
                        } else {
                            // Hides the bar if it somehow moves before any ghost has been picked.
                            opacitybar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        display = getWindowManager().getDefaultDisplay();

        // An empty SandboxView gives the popup, close and back handlers an object for
        // checkAdVisibility before any ghost is picked. The first gallery pick replaces it.
        sandView = new SandboxView(context);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        requestPopup = findViewById(R.id.popupButton);
        layoutContainer = findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        Bitmap placeIconbm = BitmapFactory.decodeResource(getResources(),
                R.drawable.done);
        LinearLayout.LayoutParams popUpParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both sides use the done icon's width, so the popup icon is square.
        popUpParams.width = placeIconbm.getWidth();
        popUpParams.height = placeIconbm.getWidth();
        popUpImageView.setLayoutParams(popUpParams);

        layoutContainer.setVisibility(View.INVISIBLE);

        requestPopup.setOnClickListener(this);
        // Infinite repetition keeps the popup pulsing until the popup button cancels the
        // animation.
        animation.setRepeatCount(Animation.INFINITE);
        // First request for the popup ad. Later ones follow each close of the ad view and each
        // retry after a failure.
        refreshAdPopUp();
    }

    @Override
    protected void onDestroy() {
        // Views are unbound first, then the photo and ghost bitmaps are recycled if still alive
        // and set to null.
        super.onDestroy();
        try {
            unbindDrawables(findViewById(R.id.main));
            System.gc();
        } catch (Exception e) {
        }

        if (imagebm != null && !imagebm.isRecycled()) {
            imagebm.recycle();
            imagebm = null;
            System.gc();

        }
        if (bitmap_gallery != null && !bitmap_gallery.isRecycled()) {
            bitmap_gallery.recycle();
            bitmap_gallery = null;
            System.gc();
        }

    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd   the object containing the ad's assets
     * @param adView     the view to be populated
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Media is given a third of the screen height, for example 640 px on a 1920-high screen.
        // Video ads use the MediaView and hide the image view; other ads show their first image,
        // if any, and hide the MediaView.
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int height = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
        mediaParams.height = (int) (height / 3.0F);

        ImageView imageContent = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageContentParams = imageContent.getLayoutParams();
        imageContentParams.height = mediaParams.height;

        if (vc.hasVideoContent()) {

            mediaView.setLayoutParams(mediaParams);
            adView.setMediaView(mediaView);
            imageContent.setVisibility(View.GONE);

        } else {
            // Otherwise use the NativeAd.Image in the image View.
            imageContent.setLayoutParams(imageContentParams);
            adView.setImageView(imageContent);
            mediaView.setVisibility(View.GONE);

            // Shows the ad's first image, if it has one.
            if (!nativeAd.getImages().isEmpty()) {
                imageContent.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing mirrors the back press: it re-enables the opacity bar, empties and hides the
        // container, clears the flag, tells the SandboxView and requests a new popup ad.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opacitybar.setEnabled(true);

                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                sandView.checkAdVisibility(IsNativeAdVisible);
                refreshAdPopUp();
            }

        });
        // This method call assumes that you have a title asset, so call it only if
        // you know your ad has one.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Without an icon the icon view is hidden. Otherwise it is shown with the ad's icon
        // drawable.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon()
                    .getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Registering the ad last lets the view track it with every asset view already assigned.
        adView.setNativeAd(nativeAd);

    }


    /**
     * Supplies one thumbnail per entry of smallghosts and uses the position as both item and id.
     * Each thumbnail is a new square ImageView with sides of a sixth of the screen width, for
     * example 180 px on a 1080-wide screen.
     */
    class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return smallghosts.length;

        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(context);
            i.setImageResource(smallghosts[position]);

            i.setScaleType(ImageView.ScaleType.FIT_XY);
            Gallery.LayoutParams params = new Gallery.LayoutParams(widthOfscreen / 6,
                    widthOfscreen / 6);
            i.setLayoutParams(params);
            return i;
        }
    }

    /**
     * Loads a fresh interstitial. It is called once in onCreate and again after each close,
     * because a shown interstitial cannot be shown again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
