/*
 * Runs a photo pick as a chain of activity results. showDialog starts the camera or the gallery,
 * onActivityResult sends either image to the crop activity, and the crop result is decoded and
 * passed to the listener. The camera photo and the crop go to cache files whose names include
 * mTarget, so setTarget must be called before showDialog and left alone until the crop result
 * comes back. A cancelled step, a missing app or an unreadable crop ends in onPhotoSelectFailed.
 */
package com.duanqu.qupai.live.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;

/**
 * Picks a photo from the camera or the gallery, crops it to a square and hands the cropped file
 * to the listener. The owner forwards its onActivityResult here.
 *
 * Targets: 0 register avatar, 1 edited avatar, 2 live cover.
 */
public class PicSelectDialogUtils {

    private static final String TAG = "PicSelectDialogUtils";

    /**
     * Distinct codes let onActivityResult tell its own steps apart and skip results meant for the
     * owner.
     */
    private static final int REQUEST_CAMERA = 0x5101;
    private static final int REQUEST_GALLERY = 0x5102;
    private static final int REQUEST_CROP = 0x5103;

    public interface OnPhotoSelectedListener {
        void onPhotoSelectSuccess(File photoFile, Bitmap bitmap);

        void onPhotoSelectFailed();
    }

    private final Activity mActivity;
    private final Fragment mFragment;
    private final OnPhotoSelectedListener mListener;
    private int mTarget;

    public PicSelectDialogUtils(Activity activity, OnPhotoSelectedListener listener) {
        mActivity = activity;
        mFragment = null;
        mListener = listener;
    }

    public PicSelectDialogUtils(Fragment fragment, OnPhotoSelectedListener listener) {
        mActivity = null;
        mFragment = fragment;
        mListener = listener;
    }

    public void setTarget(int target) {
        mTarget = target;
    }

    private Context getContext() {
        // With the Fragment constructor, the context is the fragment's current activity.
        return mActivity != null ? mActivity : mFragment.getActivity();
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            if (mActivity != null) {
                mActivity.startActivityForResult(intent, requestCode);
            } else {
                mFragment.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            mListener.onPhotoSelectFailed();
        }
    }

    private File getDir() {
        File dir = getContext().getExternalCacheDir();
        // getExternalCacheDir is null when shared storage is unavailable; the internal cache
        // folder is used instead.
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        return dir;
    }

    /** Photo taken by the camera, before cropping. */
    private File getCameraFile() {
        // One name per target, so each new photo for the same target overwrites the last one.
        return new File(getDir(), "pic_select_camera_" + mTarget + ".jpg");
    }

    /** Cropped result handed to the listener. */
    private File getCropFile() {
        return new File(getDir(), "pic_select_crop_" + mTarget + ".jpg");
    }

    /**
     * Cover crops are larger than avatar crops.
     */
    private int getOutputSize() {
        // Target 2 gives a 640 x 640 crop; 0, 1 and any other value give 300 x 300.
        return mTarget == 2 ? 640 : 300;
    }

    public void showDialog() {
        new AlertDialog.Builder(getContext())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item: 0 is the camera, 1 the gallery.
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full photo to this file, which the
                            // REQUEST_CAMERA branch reads back by path rather than from the result
                            // intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
                            startForResult(intent, REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startForResult(intent, REQUEST_GALLERY);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void startCrop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Lets the crop app read a content Uri that comes from the gallery.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", getOutputSize());
        intent.putExtra("outputY", getOutputSize());
        intent.putExtra("scale", true);
        // With return-data off, the crop is written to the EXTRA_OUTPUT file, which the
        // REQUEST_CROP branch reads back through getCropFile.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCropFile()));
        startForResult(intent, REQUEST_CROP);
    }

    /**
     * Results of other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return;
        }
        // A cancel at any of the three steps ends the chain with a single failure.
        if (resultCode != Activity.RESULT_OK) {
            mListener.onPhotoSelectFailed();
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                startCrop(Uri.fromFile(getCameraFile()));
                break;
            case REQUEST_GALLERY:
                if (data == null || data.getData() == null) {
                    mListener.onPhotoSelectFailed();
                } else {
                    startCrop(data.getData());
                }
                break;
            case REQUEST_CROP:
                File file = getCropFile();
                // decodeFile returns null for a file it cannot decode, which is reported as a
                // failure.
                Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
                if (bitmap == null) {
                    mListener.onPhotoSelectFailed();
                } else {
                    mListener.onPhotoSelectSuccess(file, bitmap);
                }
                break;
        }
    }
}
