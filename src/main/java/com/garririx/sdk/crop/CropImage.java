/*
 * Starts an image pick from the album or the camera, then hands the picked image to CropActivity.
 * selectImage stores all crop settings and the CropListener in static fields and launches the
 * picker with startActivityForResult. The host activity must forward its onActivityResult to
 * onImageSelected, which decodes the image into Parameter.bitmap and starts CropActivity. Failures
 * are sent as "error" through Listener.
 */
package com.garririx.sdk.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garririx.sdk.MQUtils;

import java.io.File;
import java.io.InputStream;

public class CropImage {

	private Activity mActivity;

	public  CropImage(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Accepted values of selectImage's source argument.
	 */
	private final int SOURCE_ALBUM = 1;
	private final int SOURCE_CAMERA = 2;
	/**
	 * Used to match results in onImageSelected; the host must pass its requestCode through
	 * unchanged.
	 */
	private final int REQUEST_CODE_ALBUM = 12111;
	private final int REQUEST_CODE_CAMERA = 12112;



	private void createDir(String path){
		File file = new File(path);
		if (!file.exists()){
			file.mkdirs();
		}
	}

	public void selectImage(int source, String imgPath, int shape, int w,
			int h, int quality, CropListener cropListener) {

		Parameter.imgPath = imgPath;
		Parameter.quality = quality;
		// imgPath must contain a '/'; e.g. "/sdcard/app/head.jpg" creates "/sdcard/app".
		createDir(imgPath.substring(0,imgPath.lastIndexOf('/')));
		// Only 1 selects a circle; any other value gives a square.
		if (shape == 1) {
			Parameter.isCircle = true;
		} else {
			Parameter.isCircle = false;
		}
		Parameter.h = h;
		Parameter.w = w;
		// Set before launching, since every later result goes through Listener.
		Listener.cropListener = cropListener;
		switch (source) {
		case SOURCE_ALBUM:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent,
					REQUEST_CODE_ALBUM);
			break;
		case SOURCE_CAMERA:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mActivity.startActivityForResult(cameraIntent,
					REQUEST_CODE_CAMERA);
			break;
		// An unknown source reports "error" at once, without starting any activity.
		default:
			MQUtils.showMessageBox(mActivity, "source 设置错误", "1: 相册\n2: 相机");
			Listener.sendResult("error");
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void onImageSelected(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = mActivity.getContentResolver();
		// Without a registered listener, results are ignored.
		if (Listener.cropListener != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();  
	        // BitmapFactory treats any inSampleSize at or below 1 as 1, so the image is decoded at
	        // full size.
	        options.inSampleSize = 0;
	        options.inTempStorage = new byte[5 * 1024];
            if (data != null) {  
                switch (requestCode) {  
                case REQUEST_CODE_ALBUM:  
                    try {  
                        Uri originalUri = data.getData();  
                        InputStream in = resolver.openInputStream(originalUri);
                        // decodeStream returns null for data it cannot decode; CropActivity then
                        // shows its load-failure toast.
                        Parameter.bitmap = BitmapFactory.decodeStream(in,null,options);
                        in.close();
                        Intent intent = new Intent(mActivity, CropActivity.class);
                        intent.putExtra("ImgPath", Parameter.imgPath);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                    	Listener.sendResult("error");
                    }  
                    break;  
                case REQUEST_CODE_CAMERA:  
                    try {  
                        Bundle bundle = data.getExtras();  
                        // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small
                        // thumbnail under "data".
                        Parameter.bitmap = (Bitmap) bundle.get("data");
                        Intent intent = new Intent(mActivity, CropActivity.class);
                        intent.putExtra("ImgPath", Parameter.imgPath);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                    	Listener.sendResult("error");
                    }  
                    break;  
                // Other request codes are left alone, so the host may forward every result here.
                default:  
                    break;  
                } 
            } else if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA) {
            	Listener.sendResult("error");
            }
		}
	}

	/**
	 * Static state shared between CropImage and CropActivity; each selectImage call overwrites it.
	 */
	public static class Parameter {
		public static Bitmap bitmap;
		public static boolean isCircle = true;
		public static String imgPath;
		public static int w;
		public static int h;
		public static int quality = 100;
	}
}
