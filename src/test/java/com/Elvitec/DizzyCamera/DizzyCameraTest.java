/*
 * Robolectric tests that drive the camera screen and the effects screen from end to end. handOver
 * clicks the camera button, answers the capture with a drawn picture and returns the intent
 * MainActivity starts. openEffects launches that intent and pumps the main looper until the
 * progress dialog closes. The face detector under Robolectric finds a face only where pixels
 * differ from the top left one, so plain white yields no face. Tests share MainActivity's static
 * bitmaps, which each handOver replaces.
 */
package com.Elvitec.DizzyCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DizzyCameraTest {

	/** A camera picture of odd width: a striped oval face on a white ground, or plain white. */
	private static Bitmap picture(boolean face) {
		// The width of 201 is odd, so MainActivity has to drop one column; the first test expects
		// 200.
		Bitmap bitmap = Bitmap.createBitmap(201, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		if (face) {
			Paint paint = new Paint();
			// With MIRROR tiling the colour runs red at y 40, blue at 60 and red again at 80, a 40
			// pixel period down the oval.
			paint.setShader(new LinearGradient(0, 40, 0, 60, Color.RED, Color.BLUE,
					Shader.TileMode.MIRROR));
			// The oval spans x 50 to 150 and y 40 to 200, so the saved-picture check at (100, 120)
			// lands inside it and (5, 5) on white.
			canvas.drawOval(50, 40, 150, 200, paint);
		}
		return bitmap;
	}

	/** Starts MainActivity as the launcher does, takes a picture and returns the intent it starts. */
	private static Intent handOver(Bitmap picture) {
		// setup() runs the lifecycle through resume, so the layout and the click listener exist
		// before the click.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.camera).performClick();
		ShadowActivity shadow = shadowOf(main);
		// The first started intent is the capture request; receiveResult routes the answer back
		// through onActivityResult with its request code.
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadow.receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", picture));
		// This is null if onActivityResult started nothing.
		return shadow.getNextStartedActivity();
	}

	/** Opens NextActivity the way the platform does and waits until Asyn has shown effect 1. */
	private static NextActivity openEffects() throws InterruptedException {
		return openEffects(picture(true));
	}

	private static NextActivity openEffects(Bitmap picture) throws InterruptedException {
		NextActivity next = (NextActivity) ShadowInstrumentation.getInstrumentation()
				.startActivitySync(handOver(picture));
		// Waits at most 400 rounds of 25 ms, about 10 seconds of real time, idling the main looper
		// each round so that posted results can run.
		for (int i = 0; i < 400 && next.dialog.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(next.dialog.isShowing());
		// One more idle runs anything posted after the dialog closed.
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	private static Bitmap shown(NextActivity next) {
		// The cast assumes the image view holds a BitmapDrawable.
		return ((BitmapDrawable) next.mainimage.getDrawable()).getBitmap();
	}

	private static int tileColor(NextActivity next, int tile) {
		return ((ColorDrawable) next.effectlayout[tile].getBackground())
				.getColor();
	}

	@Test
	public void cameraPictureAndMasksAreHandedToTheEffectsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.camera).performClick();
		// A cancelled capture must start no activity.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		Intent next = handOver(picture(true));
		assertEquals(NextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Bitmap.Config.RGB_565, MainActivity.photo.getConfig());
		// The width is 201 & ~1 = 200.
		assertEquals(200, MainActivity.photo.getWidth());
		for (Bitmap mask : new Bitmap[] { MainActivity.photoeffect, MainActivity.photoeye,
				MainActivity.photomouth, MainActivity.photorighteye, MainActivity.photolefteye })
			assertNotNull(mask);
	}

	@Test
	public void effectOneShowsOnceTheOverlaysAreBuilt() throws InterruptedException {
		NextActivity next = openEffects();
		assertEquals(next.getColor(R.color.blue), tileColor(next, 0));
		// Effect 1 must change the shown picture away from myBitmap.
		assertFalse(shown(next).sameAs(next.myBitmap));
	}

	@Test
	public void aFaceAtTheTopEdgeIsCutFromInsideThePicture() throws InterruptedException {
		Bitmap picture = picture(false);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// The shape touches y 0, so the detected eye midpoint sits near y 40 and the eyes are
		// about 40 apart (100 / 2.5).
		new Canvas(picture).drawOval(50, 0, 150, 100, paint);
		NextActivity next = openEffects(picture);
		assertEquals(next.getColor(R.color.blue), tileColor(next, 0));
		assertFalse(shown(next).sameAs(next.myBitmap));
	}

	@Test
	public void eachEffectHighlightsItsTileAndDrawsItsOwnPicture() throws InterruptedException {
		NextActivity next = openEffects();
		Bitmap[] pictures = new Bitmap[10];
		for (int tile = 0; tile < 10; tile++) {
			// Each click must turn only its own tile blue and give a picture unlike every earlier
			// effect, 45 pairwise comparisons for 10 tiles.
			next.effectlayout[tile].performClick();
			pictures[tile] = shown(next);
			for (int other = 0; other < 10; other++)
				assertEquals(next.getColor(other == tile ? R.color.blue : R.color.transparent),
						tileColor(next, other));
			for (int earlier = 0; earlier < tile; earlier++)
				assertFalse("effects " + (earlier + 1) + " and " + (tile + 1),
						pictures[tile].sameAs(pictures[earlier]));
		}
	}

	@Test
	public void aPictureWithoutAFaceClosesTheScreen() {
		// No dialog wait is done here: the toast and finishing are expected right after the start.
		Activity next = ShadowInstrumentation.getInstrumentation()
				.startActivitySync(handOver(picture(false)));
		assertEquals(next.getString(R.string.noface), ShadowToast.getTextOfLatestToast());
		assertTrue(next.isFinishing());
	}

	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "Dizzy_Camera");
	}

	private static void assertHoldsTheScreen(NextActivity next, File file) throws IOException {
		byte[] jpeg = Files.readAllBytes(file.toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The saved image takes the image layout's size.
		assertEquals(next.imagelayout.getWidth(), saved.getWidth());
		assertEquals(next.imagelayout.getHeight(), saved.getHeight());
		// the white ground at a corner, the face in the middle
		assertTrue(Color.green(saved.getPixel(5, 5)) > 200);
		assertTrue(Color.green(saved.getPixel(100, 120)) < 100);
	}

	@Test
	public void saveWritesThePictureAndAddsItToTheMediaStore() throws Exception {
		NextActivity next = openEffects();
		next.save.performClick();
		File[] files = folder().listFiles();
		assertEquals(1, files.length);
		// Save gives a numbered name, unlike the fixed name share uses.
		assertTrue(files[0].getName().matches("Image\\d+\\.jpg"));
		assertHoldsTheScreen(next, files[0]);
		ShadowContentResolver resolver = shadowOf(next.getContentResolver());
		// The first media store insert must carry the written file's path in its DATA column.
		assertEquals(files[0].getPath(), resolver.getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.Media.DATA));
		assertEquals(next.getString(R.string.save), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareWritesThePictureAndOffersItToOtherApps() throws Exception {
		NextActivity next = openEffects();
		next.share.performClick();
		// Share always writes to this fixed name in the same folder.
		File file = new File(folder(), "Image.jpg");
		assertHoldsTheScreen(next, file);
		Intent chooser = shadowOf(next).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The stream is a plain file Uri pointing at the written picture.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backClosesTheScreen() throws InterruptedException {
		NextActivity next = openEffects();
		next.back.performClick();
		assertTrue(next.isFinishing());
	}
}
