package com.lanteren.xs.android.core.utils;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtil {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;


	public static Camera getDefaultBackFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * Opens the first camera facing the requested side, or returns null when none does.
	 */
	@TargetApi(9)
	private static Camera getDefaultCamera(int position){

		// find the total number of cameras available
		int  mNumberOfCameras = Camera.getNumberOfCameras();

		// find the first camera facing the requested direction
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		for (int i = 0; i < mNumberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == position) {
				return Camera.open(i);
			}
		}

		return null;
	}

	public static Camera getDefaultCameraInstance() {
		return Camera.open();
	}

	public static Camera getDefaultFrontFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}


	/**
	 * Example: w=1280, h=720 gives ratio 1.78. The 0.1 tolerance admits 1920x1080 but not 640x480
	 * (1.33). Among matches, the closest height wins, and the first wins a tie. Returns null if no
	 * candidate is in supportedPreviewSizes.
	 */
	public static Camera.Size getOptimalVideoSize(List<Camera.Size> preferredSizes, List<Camera.Size> supportedPreviewSizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;

		// Try to find an size match aspect ratio and size
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;
		// Do not use preferred sizes if they are null
		for (Camera.Size size : preferredSizes != null ? preferredSizes : supportedPreviewSizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - targetHeight) < minDiff && supportedPreviewSizes.contains(size)) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			for (Camera.Size size : preferredSizes != null ? preferredSizes : supportedPreviewSizes) {
				if (Math.abs(size.height - targetHeight) < minDiff && supportedPreviewSizes.contains(size)) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/** Create a File for saving an image or video */
	public static File getOutputMediaFile(int type){
		// Only continue if the external storage is mounted
		String extStorageState = Environment.getExternalStorageState();
		// Returns null when external storage is not mounted.
		if (!extStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return null;

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "CameraSample");

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.d("CameraSample", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// Only a path is built; no file is created here.
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ timeStamp + ".jpg");
		} else if(type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"VID_"+ timeStamp + ".mp4");
		} else {
			// Any type other than MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO gives null.
			return null;
		}

		return mediaFile;

	}
}
