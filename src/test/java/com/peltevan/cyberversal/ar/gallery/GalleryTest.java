package com.peltevan.cyberversal.ar.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ActivityChooserModel;
import android.widget.TextView;

import com.peltevan.ar.AppTestSupport;
import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.ar.gallery.gestureimageview.GestureImageView;
import com.peltevan.cyberversal.ar.video.ImagePop;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** Widths of the three served pictures, so each can be told apart. */
	private static final int[] WIDTHS = {40, 50, 60};

	/**
	 * The component the fake share target is registered under; the share test expects it to be the
	 * only chooser entry.
	 */
	private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Send");

	private HttpServer server;
	private SimpleImageActivity activity;

	@Before
	public void setUp() throws Exception {
		Map<String, byte[]> files = new HashMap<>();
		server = AppTestSupport.serve(files);
		ArrayList<String> urls = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// Every picture is 30 px high and 40, 50 or 60 px wide, so its width alone tells which
			// page a bitmap came from.
			files.put("/" + i + ".png", AppTestSupport.png(WIDTHS[i], 30));
			urls.add(AppTestSupport.url(server) + "/" + i + ".png");
		}
		// One installed app takes shared pictures.
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "image/*");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ActivityInfo mail = new ActivityInfo();
		mail.packageName = MAIL.getPackageName();
		mail.name = MAIL.getClassName();
		mail.exported = true;
		pm.addOrUpdateActivity(mail);
		pm.addIntentFilterForActivity(MAIL, send);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleImageActivity.class)
				.putExtra(SimpleImageActivity.AR_IMAGE_URLS, urls);
		// setup runs the activity through create, start and resume, so the first page shows when
		// each test begins.
		activity = Robolectric.buildActivity(SimpleImageActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		AppTestSupport.reset();
	}

	private String index() {
		return ((TextView) activity.findViewById(R.id.index)).getText().toString();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	private static int bitmapWidth(ImageView view) {
		// Returns -1 for a missing view or a non-bitmap drawable, so the wait keeps polling until
		// the real picture arrives.
		Drawable d = view == null ? null : view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The pager's picture on page n, once it has loaded. */
	private GestureImageView picture(int n) throws Exception {
		// Pages are found by a tag equal to their index; waiting for width WIDTHS[n] shows that
		// page n's own picture has loaded.
		AppTestSupport.waitFor(() -> bitmapWidth((ImageView) pager().findViewWithTag(n)) == WIDTHS[n]);
		return (GestureImageView) pager().findViewWithTag(n);
	}

	private void menu(int id) {
		// Clicks the item through the activity's shadow, then idles so the fragment changes it
		// triggers are applied.
		shadowOf(activity).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagerGridAndBackToPager() throws Exception {
		// The label is 1-based: page index 1 shows "2/3".
		assertEquals("1/3", index());
		picture(0);
		pager().setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", index());

		menu(R.id.ar_gallery_image_pager_fragment_to_gallery);
		final GridView grid = (GridView) activity.findViewById(R.id.grid);
		AppTestSupport.waitFor(() -> grid.getChildCount() == 3
				&& bitmapWidth((ImageView) grid.getChildAt(0)) == WIDTHS[0]
				&& bitmapWidth((ImageView) grid.getChildAt(1)) == WIDTHS[1]
				&& bitmapWidth((ImageView) grid.getChildAt(2)) == WIDTHS[2]);

		// Clicking grid position 2 returns to the pager on its third page.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", index());
		assertEquals(2, pager().getCurrentItem());
		picture(2);
	}

	@Test
	public void saveToastsAndShareWritesTheCurrentPicture() throws Exception {
		picture(0);
		menu(R.id.ar_gallery_image_pager_fragment_save_image);
		// Save is checked only by its toast.
		assertEquals(activity.getString(R.string.ar_image_saved), ShadowToast.getTextOfLatestToast());

		// Marked mounted before sharing, since the shared picture is written under the external
		// storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pager().setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		picture(1);
		ImagePagerFragment fragment = (ImagePagerFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(ImagePagerFragment.class.getSimpleName());
		// The provider's history file name is private; reading it by reflection reaches the same
		// ActivityChooserModel the provider uses.
		String history = ReflectionHelpers.getField(fragment.shareProvider, "mShareHistoryFileName");
		ActivityChooserModel model = ActivityChooserModel.get(activity, history);
		Intent share = model.getIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File shared = new File(Environment.getExternalStorageDirectory(), "cyberar/share.jpg");
		// The share intent carries a file URI for cyberar/share.jpg on external storage.
		assertEquals(Uri.fromFile(shared), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Picking the one app that takes it runs the listener the fragment gave the provider.
		assertEquals(1, model.getActivityCount());
		assertEquals(MAIL, model.chooseActivity(0).getComponent());
		// The file decodes to width 50, page 1's picture, so sharing wrote the current page and
		// not the first.
		assertEquals(WIDTHS[1], BitmapFactory.decodeFile(shared.getPath()).getWidth());
	}

	private static void touch(GestureImageView view, long down, long t, int action, float... xy) {
		// xy holds one x, y pair per pointer; for example, four floats make two pointers with ids
		// 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = coords[i].size = 1;
		}
		// Event time is down + t, so the gesture code sees real spacing; the event is recycled
		// after dispatch because obtain takes it from a pool.
		MotionEvent e = MotionEvent.obtain(down, down + t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private static float[] translation(GestureImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		// Returns translate x, translate y and scale x from the image matrix.
		return new float[] {v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y], v[Matrix.MSCALE_X]};
	}

	@Test
	public void pinchZoomsAndFlingMovesThePictureThenStops() throws Exception {
		GestureImageView view = picture(0);
		float scale = translation(view)[2];
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Pointer index 1 shifted into the action, so POINTER_DOWN and POINTER_UP refer to the
		// second finger.
		int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Two fingers spreading apart zoom in.
		touch(view, t, 0, MotionEvent.ACTION_DOWN, cx - 50, cy);
		touch(view, t, 10, MotionEvent.ACTION_POINTER_DOWN | pointer1, cx - 50, cy, cx + 50, cy);
		// Six moves widen the gap by 50 px each, from 100 to 400 px, a fourfold spread; the scale
		// must grow past 1.5 times.
		for (int i = 1; i <= 6; i++) {
			touch(view, t, 10 + 20 * i, MotionEvent.ACTION_MOVE, cx - 50 - 25 * i, cy, cx + 50 + 25 * i, cy);
		}
		touch(view, t, 200, MotionEvent.ACTION_POINTER_UP | pointer1, cx - 200, cy, cx + 200, cy);
		touch(view, t, 210, MotionEvent.ACTION_UP, cx - 200, cy);
		assertTrue(translation(view)[2] > 1.5f * scale);

		// A stroke down-right at 300 px/s ends in a fling that goes on moving the picture.
		t = SystemClock.uptimeMillis();
		// Five points 10 ms apart, each 3 px further on both axes: 12 px in 40 ms, which is 0.3
		// px/ms.
		for (int i = 0; i < 5; i++) {
			touch(view, t, 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cx + 3 * i, cy + 3 * i);
		}
		touch(view, t, 50, MotionEvent.ACTION_UP, cx + 12, cy + 12);
		float[] atRelease = translation(view);
		// 100 ms of looper time lets the fling's posted steps move the picture further right.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float[] moving = translation(view);
		assertTrue(moving[0] > atRelease[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		float[] stopped = translation(view);
		// It slowed to a stop by itself, its left edge still short of the view's.
		assertTrue(stopped[0] > moving[0] && stopped[0] < 0);
		// One more second without movement shows that the fling has stopped, not merely slowed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(stopped[0], translation(view)[0], 0f);
	}

	@Test
	public void imagePopShowsItsBitmapAndATapDismissesIt() {
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		ImagePop pop = new ImagePop(activity);
		// Anchored on the decor view; the popup is then read back as the application's latest
		// PopupWindow.
		pop.show(activity.getWindow().getDecorView(), bitmap);
		assertTrue(pop.isShowing());
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ImageView image = (ImageView) window.getContentView();
		assertEquals(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
		// A click on the image itself dismisses the popup.
		image.performClick();
		assertFalse(pop.isShowing());
	}
}
