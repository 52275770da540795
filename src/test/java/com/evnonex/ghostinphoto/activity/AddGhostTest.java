/*
 * Exercises the photo editor end to end. Each test opens it through AppFlow with a generated
 * one-colour JPEG, adds ghosts from the gallery and renders views into bitmaps to check the
 * outcome. Positions are judged from box, the bounding rectangle of non-transparent pixels, not
 * from any matrix. Gestures are built as MotionEvents and dispatched to the ghost frame or the
 * window, so they pass through normal dispatch. There the last added ghost is offered a touch
 * first and declines it when the touch misses it.
 */
package com.evnonex.ghostinphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnonex.ghostinphoto.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddGhostTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    /**
     * POINTER_DOWN carries index 1 in its pointer-index bits, so getActionIndex reports the second
     * finger. UP2 likewise lifts the second finger, which SandboxView.remember then leaves out.
     */
    private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int UP2 = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private static ActivityController<Add_ghost> open(int w, int h) throws Exception {
        ActivityController<Add_ghost> c = AppFlow.openEditor(AppFlow.writeJpeg("p.jpg", w, h, Color.GRAY));
        AppFlow.idle(100);
        return c;
    }

    private static Add_ghost editor() throws Exception {
        return open(400, 400).get();
    }

    private static Bitmap shown(Add_ghost a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private static View addGhost(Add_ghost a, int pos) {
        a.findViewById(R.id.ghostbtn).performClick();
        Gallery ga = a.findViewById(R.id.ga);
        // performItemClick needs an item view, so one is built from the adapter; the position and
        // the id are both pos.
        ga.performItemClick(ga.getAdapter().getView(pos, null, ga), pos, pos);
        AppFlow.idle(100);
        return a.sandView;
    }

    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view alone at its own size, so the pixel coordinates are the view's own. Ghost
        // views fill the frame, so these are frame coordinates too.
        v.draw(new Canvas(b));
        return b;
    }

    private static Rect box(View v) {
        Bitmap b = shot(v);
        // Starts inverted so the first opaque pixel replaces it instead of being merged with a
        // real point; with no opaque pixel it stays inverted. Any alpha above 0 counts, so faint
        // filtered edges widen the box.
        Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) > 0) r.union(x, y);
        return r;
    }

    private static void touch(View g, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            // Ids run 0..n-1 in array order, so each pointer's index equals its id; xy holds x,y
            // pairs.
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags and flags are 0, and the precisions are
        // 1; only the action, the pointers and the touchscreen source matter. Calling
        // dispatchTouchEvent, not onTouchEvent, lets the frame route the event to its children.
        g.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static void drag(Add_ghost a, float x, float y, float dx, float dy) {
        touch(a.ghostframe, DOWN, x, y);
        touch(a.ghostframe, MOVE, x + dx, y + dy);
        touch(a.ghostframe, UP, x + dx, y + dy);
    }

    private static void twoFingers(Add_ghost a, float[] from, float[] to) {
        touch(a.ghostframe, DOWN, from[0], from[1]);
        // from holds both fingers as x1,y1,x2,y2. The second finger joins after the first is down
        // and is lifted first, as on a real screen.
        touch(a.ghostframe, DOWN2, from);
        touch(a.ghostframe, MOVE, to);
        touch(a.ghostframe, UP2, to);
        touch(a.ghostframe, UP, to[0], to[1]);
    }

    @Test
    public void opensPhotoScaledToScreenWidth() throws Exception {
        // 400x200 comes out at the screen's 320 width, with its 2:1 ratio kept.
        Add_ghost a = open(400, 200).get();
        assertSame(a.imagebm, shown(a));
        assertEquals(320, a.imagebm.getWidth());
        assertEquals(160, a.imagebm.getHeight());
    }

    @Test
    public void exifRotationIsApplied() throws Exception {
        File f = AppFlow.writeJpeg("r.jpg", 400, 200, Color.GRAY);
        ExifInterface exif = new ExifInterface(f.getPath());
        // Orientation 6 is a quarter turn clockwise. The expected 160x320 is the 320x160 of the
        // unturned photo with its sides swapped.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Bitmap b = shown(AppFlow.openEditor(f).get());
        assertEquals(160, b.getWidth());
        assertEquals(320, b.getHeight());
    }

    @Test
    @Config(qualifiers = "w1200dp-h1900dp")
    public void widthIsCappedAt1000() throws Exception {
        // On a 1200dp-wide screen the width stops at 1000, and 2000x1000 keeps 2:1 as 1000x500.
        Bitmap b = shown(open(2000, 1000).get());
        assertEquals(1000, b.getWidth());
        assertEquals(500, b.getHeight());
    }

    @Test
    public void unreadableImageToastsAndFinishes() {
        Intent i = new Intent(AppFlow.app(), Add_ghost.class).putExtra("image", "/missing/none.jpg");
        Add_ghost a = Robolectric.buildActivity(Add_ghost.class, i).setup().get();
        assertEquals("Image format not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickedGhostIsAddedOverThePhoto() throws Exception {
        Add_ghost a = editor();
        a.findViewById(R.id.ghostbtn).performClick();
        Gallery ga = a.findViewById(R.id.ga);
        assertEquals(View.VISIBLE, ga.getVisibility());
        assertEquals(22, ga.getAdapter().getCount());
        View g = addGhost(a, 4);
        assertEquals(1, a.ghostframe.getChildCount());
        assertSame(g, a.ghostframe.getChildAt(0));
        Bitmap big = BitmapFactory.decodeResource(a.getResources(), R.drawable.ghost_big5);
        // The resource's pixel (100, 100) must appear at (160, 160), so the ghost is drawn
        // unscaled and shifted 60 on each axis.
        assertEquals(big.getPixel(100, 100), shot(g).getPixel(160, 160));
    }

    @Test
    public void touchMovesTurnsAndSizesTheGhost() throws Exception {
        Add_ghost a = editor();
        View g = addGhost(a, 1);
        Rect b = box(g);
        assertEquals(160, b.centerX(), 1);
        drag(a, 160, 160, 30, 20);
        b.offset(30, 20);
        assertEquals(b, box(g));
        // d = 60/√2 ≈ 42.43. Fingers at (130,180) and (250,180) are 120 apart at 0° around
        // (190,180). The targets are again 120 apart around (190,180), but at 45°. So the step is
        // a pure 45° turn about the ghost's centre, which the drag moved to (190,180).
        float d = (float) (60 / Math.sqrt(2));
        twoFingers(a, new float[]{130, 180, 250, 180}, new float[]{190 - d, 180 - d, 190 + d, 180 + d});
        Rect turned = box(g);
        Bitmap t = shot(g);
        // Ten pixels below the box top, the middle column must be opaque and the point 40 pixels
        // in from the left must be empty, as a turned corner gives.
        assertEquals(255, Color.alpha(t.getPixel(turned.centerX(), turned.top + 10)));
        assertEquals(0, Color.alpha(t.getPixel(turned.left + 40, turned.top + 10)));
        assertTrue("turned " + turned, turned.width() > b.width() * 1.15);
        assertEquals(190, turned.centerX(), 2);
        // The fingers go from 80 apart to 40 apart about the same midpoint, at 0°. That is a scale
        // of 0.5, so width and height halve and the centre stays at 190.
        twoFingers(a, new float[]{150, 180, 230, 180}, new float[]{170, 180, 210, 180});
        Rect half = box(g);
        assertEquals(turned.width() / 2f, half.width(), 2);
        assertEquals(turned.height() / 2f, half.height(), 2);
        assertEquals(190, half.centerX(), 2);
    }

    @Test
    public void openAdBoxBlocksDrag() throws Exception {
        Add_ghost a = editor();
        View first = addGhost(a, 0);
        View second = addGhost(a, 1);
        // Both ghosts start centred with the second on top, so this drag hits and moves only the
        // second, 120 to the right.
        drag(a, 160, 160, 120, 0);
        Rect b = box(first), moved = box(second);
        a.findViewById(R.id.popupButton).performClick();
        drag(a, 280, 160, -30, 20);
        int[] at = new int[2];
        a.ghostframe.getLocationInWindow(at);
        View window = a.getWindow().getDecorView();
        // Frame coordinates are turned into window coordinates, so this touch enters through the
        // whole window's dispatch at a point that lies on the first ghost only.
        touch(window, DOWN, at[0] + 100, at[1] + 160);
        touch(window, MOVE, at[0] + 60, at[1] + 160);
        touch(window, UP, at[0] + 60, at[1] + 160);
        assertEquals(b, box(first));
        assertEquals(moved, box(second));
    }

    @Test
    public void earlierGhostCanStillBeMoved() throws Exception {
        Add_ghost a = editor();
        View first = addGhost(a, 0);
        View second = addGhost(a, 1);
        Rect b = box(first);
        drag(a, 160, 160, 120, 0);
        Rect moved = box(second);
        assertEquals(188, moved.left, 2);
        // (100, 160) lies off the moved second ghost, which declines the DOWN, so the touch
        // reaches the first ghost below it.
        drag(a, 100, 160, -20, 30);
        b.offset(-20, 30);
        assertEquals(b, box(first));
        assertEquals(moved, box(second));
    }

    @Test
    public void opacityNeedsAGhost() throws Exception {
        Add_ghost a = editor();
        a.findViewById(R.id.opacitybtn).performClick();
        assertEquals("Please Select a ghost and then change opacity ....", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.opacitybar).getVisibility());
    }

    @Test
    public void opacityFadesTheGhostInPlace() throws Exception {
        Add_ghost a = editor();
        View g = addGhost(a, 0);
        drag(a, 160, 160, 30, 20);
        Rect before = box(g);
        a.findViewById(R.id.opacitybtn).performClick();
        SeekBar bar = a.findViewById(R.id.opacitybar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setProgress(100);
        // Progress 100 gives alpha 150 at the moved ghost's centre. The unchanged box shows that
        // the swapped bitmap kept its place, size and angle.
        assertEquals(150, Color.alpha(shot(g).getPixel(190, 180)), 1);
        assertEquals(before, box(g));
    }

    @Test
    public void doneNeedsAGhost() throws Exception {
        Add_ghost a = editor();
        a.findViewById(R.id.done).performClick();
        assertEquals("Add atleast one ghost", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void doneSavesAndShares() throws Exception {
        Add_ghost a = editor();
        addGhost(a, 0);
        int ghost = BitmapFactory.decodeResource(a.getResources(), R.drawable.ghost_big1).getPixel(100, 100);
        // Taken before the tap; the file name, in seconds since the epoch, must lie within 2 of
        // it.
        long now = System.currentTimeMillis() / 1000;
        a.findViewById(R.id.done).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "GhostInPhoto").listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(now, Long.parseLong(saved[0].getName().replace(".jpg", "")), 2);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(320, jpeg.getWidth());
        assertEquals(320, jpeg.getHeight());
        int c = jpeg.getPixel(160, 160);
        // JPEG is lossy, so the centre pixel only has to be near the ghost's colour: the summed
        // channel differences must stay under 30.
        assertTrue(Math.abs(Color.red(c) - Color.red(ghost)) + Math.abs(Color.green(c) - Color.green(ghost))
                + Math.abs(Color.blue(c) - Color.blue(ghost)) < 30);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        Intent share = shadowOf(a).getNextStartedActivity();
        Uri uri = Uri.fromFile(saved[0]);
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        assertEquals(uri, share.getData());

        // The share screen starts from the very intent the editor sent. Its first column child
        // shows the image, and its second opens a chooser around ACTION_SEND with the file as the
        // stream.
        Photoshare ps = Robolectric.buildActivity(Photoshare.class, share).setup().get();
        ViewGroup col = (ViewGroup) ((ViewGroup) ps.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(320, ((BitmapDrawable) ((ImageView) col.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        col.getChildAt(1).performClick();
        Intent chooser = shadowOf(ps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backClosesAdBoxThenLeavesAndDestroyFreesPhoto() throws Exception {
        ActivityController<Add_ghost> c = open(400, 400);
        Add_ghost a = c.get();
        a.findViewById(R.id.popupButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutContainer).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.layoutContainer).getVisibility());
        assertFalse(a.isFinishing());
        assertTrue("ad requests stop", AppFlow.settles());
        UnifiedNativeAdView view = (UnifiedNativeAdView) a.getLayoutInflater().inflate(R.layout.ad_unified, null);
        // Fills the ad view from an ad with neither video nor images; the headline must still be
        // bound.
        a.populateUnifiedNativeAdView(AppFlow.adWithoutImages(), view);
        assertEquals("Headline", ((TextView) view.getHeadlineView()).getText().toString());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Bitmap photo = a.imagebm;
        c.pause().stop().destroy();
        assertTrue(photo.isRecycled());
    }
}
