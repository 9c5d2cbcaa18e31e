/*
 * Follows the head-icon flow from message 308 to its 309 result. Depending on the type, the app
 * asks for a permission, picks or shoots a picture, crops it with request 1007, and uploads it as
 * base64 JPEG data to /public/SetMyPhoto. routeHttps sends the app's https requests to a local
 * server that records the path and body and replies with m_answer. The tests expect true for a
 * "return" of "1" and false for "0".
 */
package com.syvitia.poker2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.syvitia.engine.platform.utils.FileUtil;
import com.syvitia.libmsg.localmsg.Client;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PictureTest extends AppTestBase {
	/**
	 * Both fields are volatile because the server thread reads m_answer and writes m_request,
	 * while the test thread does the opposite.
	 */
	private volatile String m_answer = "{\"result\":{\"0\":{\"return\":\"1\"}}}";
	private volatile String m_request;

	private void startPictureServer() throws Exception {
		routeHttps(startServer(ex -> {
			// Stores the path, "?" and the form body, so the assertions can search for the
			// image_data field.
			m_request = ex.getRequestURI().getPath() + "?" + new String(ex.getRequestBody().readAllBytes());
			byte[] body = m_answer.getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		}));
	}

	private ShadowActivity.IntentForResult started() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private boolean result(int count) throws Exception {
		// count selects the count-th 309 reply, since replies pile up over a test.
		return Client.MsgLocSetHeadIconRet.parseFrom(waitFor(309, count)).getResult();
	}

	private void setHeadIcon(Client.MsgLocSetHeadIcon.HEAD_ICON_TYPE type) {
		deliver(308, Client.MsgLocSetHeadIcon.newBuilder().setEType(type).build());
	}

	@Test
	public void albumUpload() throws Exception {
		startPictureServer();
		setHeadIcon(Client.MsgLocSetHeadIcon.HEAD_ICON_TYPE.TYPE_CUT_PHOTO);
		// 101 asks for storage permission. Once it is granted, the picker starts with request
		// 1005.
		assertEquals(101, started().requestCode);
		activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult pick = started();
		assertEquals(1005, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri image = Uri.parse("content://media/external/images/media/1");
		activity.onActivityResult(1005, Activity.RESULT_OK, new Intent().setData(image));
		ShadowActivity.IntentForResult crop = started();
		assertEquals(1007, crop.requestCode);
		// The picked image goes to the crop activity, which is asked to return the bitmap in the
		// "data" extra.
		assertEquals(image, crop.intent.getData());
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		Bitmap bmp = Bitmap.createBitmap(188, 188, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// These are the bytes of the same bitmap compressed at quality 100. The upload must hold
		// them base64-encoded without line breaks and URL-encoded.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		activity.onActivityResult(1007, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		assertTrue(result(1));
		assertTrue(m_request.startsWith("/public/SetMyPhoto?"));
		assertTrue(m_request.contains("image_data=" + Uri.encode(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))));
	}

	@Test
	public void cameraUpload() throws Exception {
		startPictureServer();
		setHeadIcon(Client.MsgLocSetHeadIcon.HEAD_ICON_TYPE.TYPE_TAKE_PHOTO);
		assertEquals(102, started().requestCode);
		// A denied camera permission starts no activity.
		activity.onRequestPermissionsResult(102, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(started());

		// With both permissions granted in advance, the capture starts at once with 1006 and
		// writes to profile.jpg in the external path.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		setHeadIcon(Client.MsgLocSetHeadIcon.HEAD_ICON_TYPE.TYPE_TAKE_PHOTO);
		ShadowActivity.IntentForResult shot = started();
		assertEquals(1006, shot.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		File photo = new File(FileUtil.getExternalPath(), "profile.jpg");
		assertEquals(Uri.fromFile(photo), shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The test writes the photo file itself; crop is then pointed at that same file as its
		// output.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(188, 188, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		activity.onActivityResult(1006, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = started();
		assertEquals(1007, crop.requestCode);
		assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra("output"));
		activity.onActivityResult(1007, Activity.RESULT_OK, new Intent());
		assertTrue(result(1));
		// Only the start of the upload is compared, because this image is read back from the file
		// rather than taken from an intent.
		assertTrue(m_request.contains("image_data=%2F9j%2F"));
	}

	@Test
	public void failures() throws Exception {
		startPictureServer();
		// This answer fails the upload, so even a valid crop result gives false.
		m_answer = "{\"result\":{\"0\":{\"return\":\"0\"}},\"errCode\":5}";
		// Results are fed in directly, without a 308 request first.
		activity.onActivityResult(1005, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		activity.onActivityResult(1007, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertFalse(result(1));
		activity.onActivityResult(1005, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(1005, Activity.RESULT_OK, null);
		activity.onActivityResult(1006, Activity.RESULT_OK, null);
		activity.onActivityResult(1006, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(1007, Activity.RESULT_OK, null);
		activity.onActivityResult(1007, Activity.RESULT_CANCELED, null);
		// The failed upload plus the six cancelled or data-less results each give exactly one 309
		// reply, seven in total, and every one is false.
		assertEquals(7, answers(309).size());
		for (int i = 2; i <= 7; i++) {
			assertFalse(result(i));
		}
	}
}
