/*
 * Drives the profile-picture flow for a GameActivity. The image comes from the gallery (request
 * 1005) or the camera (request 1006, written to profile.jpg under the external path). It then goes
 * to a 1:1, 188×188 crop activity (request 1007), and the cropped bitmap is JPEG-encoded and
 * handed to Upload on a new thread. initialize must run before any other call, since every intent
 * is started from the stored activity. A cancelled, empty or missing result sends a failure
 * MsgLocSetHeadIconRet with id 309.
 */
package com.syvitia.poker2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;
import com.syvitia.engine.platform.utils.FileUtil;
import com.syvitia.libmsg.localmsg.Client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UploadIcon
{
	private static UploadIcon s_Instance = new UploadIcon();
	private GameActivity m_Activity = null;
	/**
	 * Source request code of the crop in progress; saveProfilePhoto uses it to know where the
	 * cropped image ended up.
	 */
	private int currRequestCode = 0;

	public static UploadIcon getInstance()
	{
		return s_Instance;
	}
	
	public boolean initialize(GameActivity activity)
	{
		 m_Activity = activity;

		return true;
	}
	
	public void startPicCut(Uri uri, int requestCode) {
		        
		// For camera images (1006), the crop writes its result back over the same file. For
		// gallery images, it returns the bitmap in the result's "data" extra.
		Intent intentCrop = new Intent("com.android.camera.action.CROP");
		intentCrop.setDataAndType(uri, "image/*"); 
		intentCrop.putExtra("crop", true);
		intentCrop.putExtra("noFaceDetection", true);
		intentCrop.putExtra("aspectX", 1); 
		intentCrop.putExtra("aspectY", 1); 
		intentCrop.putExtra("outputX", 188); 
		intentCrop.putExtra("outputY", 188);
		if (requestCode == 1006) {
			intentCrop.putExtra("return-data", false);
			intentCrop.putExtra("scale", true);
			intentCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intentCrop.putExtra("output", uri);
		} else {
			intentCrop.putExtra("return-data", true);
		}
		// Recorded before launching because the crop result comes back as 1007, which no longer
		// tells where the image came from.
		currRequestCode = requestCode;
		m_Activity.startActivityForResult(intentCrop, 1007);

	}
	
	public void saveProfilePhoto(Intent data)
	{
		
		// Reads the cropped file back from the fixed camera path, which matches the output uri set
		// in startPicCut.
		if (currRequestCode == 1006) {
			final String TEMP_PHOTO_FILE_PATH = FileUtil.getExternalPath();
			String imageUriString = "file://" + TEMP_PHOTO_FILE_PATH + "/" + "profile.jpg";
			Uri imageUri = Uri.parse(imageUriString);
			Bitmap bmpPortrait = null;
			if (imageUri != null) {
				try {
					InputStream input = m_Activity.getContentResolver().openInputStream(imageUri);
					bmpPortrait = BitmapFactory.decodeStream(input);
					input.close();
					if (bmpPortrait != null) {
						final byte[] imageByte = Bitmap2Bytes(bmpPortrait);
						// Upload blocks on network I/O, so it runs off the calling thread; the
						// byte array is final so the runnable can capture it.
						new Thread(new Runnable(){
							public void run(){
								Upload.readyUpLoad(imageByte);
							}
						}).start();						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Gallery crops return their bitmap in the "data" extra.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap bmpPortrait = bundle.getParcelable("data");
				final byte[] imageByte = Bitmap2Bytes(bmpPortrait);
				new Thread(new Runnable(){
					public void run(){
						Upload.readyUpLoad(imageByte);
					}
				}).start();			
			}
		}
	}
	
	public void onAlbumClicked() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		m_Activity.startActivityForResult(intent, 1005);
	}

	public void onTakePictureClicked() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final String TEMP_PHOTO_FILE_PATH = FileUtil.getExternalPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_PHOTO_FILE_PATH, "profile.jpg")));
		m_Activity.startActivityForResult(intent, 1006);
	}
	
	/**
	 * Routes the three request codes of this flow and returns true for them, so the caller can
	 * skip its own handling; any other code returns false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bHandled = false;
		switch (requestCode) {
		case 1005:
			bHandled = true;
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					UploadIcon.getInstance().startPicCut(data.getData(),1005);
					
				} else {
					sendSetIconFailureMsg();
				}
			} else {
				sendSetIconFailureMsg();
			}
			break;
		case 1006: {
			bHandled = true;
			if (resultCode == Activity.RESULT_OK) {
				final String TEMP_PHOTO_FILE_PATH = FileUtil.getExternalPath();
				
				File temp = new File(TEMP_PHOTO_FILE_PATH + "/profile.jpg");
				// The camera can report success without having written the file, so the file's
				// presence is checked before cropping.
				if(!temp.exists())
				{
					sendSetIconFailureMsg();
				}
				else
				{			
					Uri uri = Uri.fromFile(temp);
					UploadIcon.getInstance().startPicCut(uri,1006);
				}
			} else {
				sendSetIconFailureMsg();
			}
			break;
		}
		case 1007:{
			bHandled = true;
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					UploadIcon.getInstance().saveProfilePhoto(data);
				} else {
					sendSetIconFailureMsg();
				}
			} else {
				sendSetIconFailureMsg();
			}
			break;
		}
		}
		
		return bHandled;
	}
	
	private void sendSetIconFailureMsg(){				
		Client.MsgLocSetHeadIconRet.Builder builder = Client.MsgLocSetHeadIconRet.newBuilder();
		builder.setResult(false);
		Client.MsgLocSetHeadIconRet response = builder.build();
		MsgMgr.getInstance().sendMessage(new ProtocolMsg(309,response));
	}
		
	public static byte[] Bitmap2Bytes(Bitmap bm) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // Quality 100 keeps the full JPEG quality of the cropped bitmap.
	    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    return baos.toByteArray();
	}
	
}
