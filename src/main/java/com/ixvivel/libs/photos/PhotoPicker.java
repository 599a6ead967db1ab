/*
 * Starts the system camera, the in-library selector, and the system crop activity, with either an
 * Activity or a Fragment receiving the result. One shared instance keeps the paths of the last
 * photo and the last crop. The caller's onActivityResult must therefore read getCameraPath or
 * getCutPic before another start overwrites them. Each camera or crop start creates a new
 * timestamped file under dir. The cut flows chain by passing the first result into
 * CutPicFormPictrue or CutPicFormCamera.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照、相册选图与裁剪，都交给系统中的相机/相册/裁剪应用，结果回到发起方的 onActivityResult：
 * 701 拍照（路径见 getCameraPath）；702 相册选图（经 PhotoSelectorActivity，extra "select_result" 为路径列表）；
 * 703 相册选一张待裁剪（data.getData()）；704 拍照待裁剪；705 裁剪完成（文件见 getCutPic）。
 * 发起方可以是 Activity，也可以是 Fragment（结果直接回到该 Fragment，嵌套的也一样）。
 */
public class PhotoPicker {

    public static final int REQUEST_CAMERA = 701, REQUEST_SELECT = 702, REQUEST_SELECT_FOR_CUT = 703,
            REQUEST_CAMERA_FOR_CUT = 704, REQUEST_CUT = 705;
    /** 相册请求：最多选几张、是否多选、是否显示拍照项、已选路径 */
    public static final String EXTRA_MAX_COUNT = "max_select_count", EXTRA_MULTI = "select_count_mode",
            EXTRA_SHOW_CAMERA = "show_camera", EXTRA_DEFAULT_LIST = "default_list";
    /** 相册结果：选中的图片路径 ArrayList<String> */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Created by the first getInstance call and kept for the process, so cameraPath and cutPic
     * persist across screens.
     */
    private static PhotoPicker instance;
    /**
     * Shared output folder on external storage; PhotoSelectorActivity also copies selected images
     * here.
     */
    final File dir = new File(Environment.getExternalStorageDirectory(), "jky/photos");
    /**
     * Null until the first camera start, which sets it. CutPicFormCamera reads it, so it must
     * follow that start in the same process.
     */
    private String cameraPath;
    /**
     * Set by cutIntent before the crop app runs; the crop app is asked to write into this file.
     */
    private File cutPic;

    public static PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    public void startCamera(Activity activity) {
        start(activity, null, cameraIntent(activity), REQUEST_CAMERA);
    }

    public void startCamera(Fragment fragment) {
        // The fragment must be attached, since its activity supplies the context for the
        // FileProvider URI.
        start(null, fragment, cameraIntent(fragment.getActivity()), REQUEST_CAMERA);
    }

    public void startCameraForCut(Activity activity) {
        start(activity, null, cameraIntent(activity), REQUEST_CAMERA_FOR_CUT);
    }

    public void startCameraForCut(Fragment fragment) {
        start(null, fragment, cameraIntent(fragment.getActivity()), REQUEST_CAMERA_FOR_CUT);
    }

    /**
     * The already-selected list travels as default_list, and maxCount caps how many picks
     * PhotoSelectorActivity keeps.
     */
    public void selectPictrue(Activity activity, boolean showCamera, int maxCount, boolean multi, ArrayList<String> selected) {
        start(activity, null, selectIntent(activity, showCamera, maxCount, multi, selected), REQUEST_SELECT);
    }

    public void selectPictrue(Fragment fragment, boolean showCamera, int maxCount, boolean multi, ArrayList<String> selected) {
        start(null, fragment, selectIntent(fragment.getActivity(), showCamera, maxCount, multi, selected), REQUEST_SELECT);
    }

    public void selectPictrueForCut(Activity activity) {
        start(activity, null, new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_SELECT_FOR_CUT);
    }

    public void selectPictrueForCut(Fragment fragment) {
        start(null, fragment, new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_SELECT_FOR_CUT);
    }

    /** 703 的结果：裁剪相册选中的图片 */
    public void CutPicFormPictrue(Activity activity, Intent data) {
        // data is the 703 result; its content URI is cropped into a new cutPic file.
        start(activity, null, cutIntent(data.getData()), REQUEST_CUT);
    }

    public void CutPicFormPictrue(Fragment fragment, Intent data) {
        start(null, fragment, cutIntent(data.getData()), REQUEST_CUT);
    }

    /** 704 的结果：裁剪刚拍的照片 */
    public void CutPicFormCamera(Activity activity, Intent data) {
        // The source is the file at cameraPath, set by the camera start that produced the 704
        // result.
        start(activity, null, cutIntent(Uri.fromFile(new File(cameraPath))), REQUEST_CUT);
    }

    public void CutPicFormCamera(Fragment fragment, Intent data) {
        start(null, fragment, cutIntent(Uri.fromFile(new File(cameraPath))), REQUEST_CUT);
    }

    /** 最近一次拍照的保存路径 */
    public String getCameraPath() {
        return cameraPath;
    }

    /** 最近一次裁剪的结果，裁剪应用没有写出文件时为 null */
    public File getCutPic() {
        // A file that does not exist has length 0, so a crop app that wrote nothing and one that
        // never ran both yield null.
        return cutPic != null && cutPic.length() > 0 ? cutPic : null;
    }

    private Intent cameraIntent(Context context) {
        // mkdirs returns false when the folder already exists; the result is ignored and the path
        // is built either way.
        dir.mkdirs();
        // Millisecond timestamp names, such as camera_<millis>.jpg, keep successive shots apart.
        cameraPath = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // The camera writes through a FileProvider content URI whose authority is the package name
        // plus .fileprovider, which must be declared in the manifest. The write-permission flag
        // lets the camera app write to it.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(cameraPath)));
    }

    private Intent selectIntent(Context context, boolean showCamera, int maxCount, boolean multi, ArrayList<String> selected) {
        // Explicit intent to PhotoSelectorActivity, which reads these extras back.
        return new Intent(context, PhotoSelectorActivity.class)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_MULTI, multi)
                .putExtra(EXTRA_DEFAULT_LIST, selected);
    }

    private Intent cutIntent(Uri source) {
        dir.mkdirs();
        cutPic = new File(dir, "cut_" + System.currentTimeMillis() + ".jpg");
        // return-data false asks the crop handler to write the image to EXTRA_OUTPUT rather than
        // return a bitmap in the result.
        return new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
                .putExtra("crop", "true")
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutPic));
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        // A non-null fragment wins; otherwise activity must be non-null. Starting from the
        // fragment routes the result to that fragment's onActivityResult.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
