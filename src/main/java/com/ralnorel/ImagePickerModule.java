/*
 * React Native bridge module that lets script code show a choice dialog, take a photo, pick images
 * from the library, and crop or resize an image file. The camera and library calls store the
 * caller's callback, the parsed options and a temp file in fields, then start an activity. When
 * that activity finishes, onActivityResult routes on the request code either to UCrop cropping or
 * to PerformCompress. Compression reports back through onComplete or onError, which call the
 * stored callback. Each new call overwrites this shared state, so only one request can be in
 * flight at a time. cutImageFromImage and zoomImage instead answer at once, writing a JPEG into
 * the cache directory.
 */
package com.ralnorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ralnorel.bean.OptionBean;
import com.ralnorel.core.PerformCompress;
import com.ralnorel.utils.FileUtils;
import com.ralnorel.utils.Utils;
import com.ralnorel.view.CameraActivity;
import com.ralnorel.view.CustomerCameraActivity;
import com.ralnorel.view.MultiImageSelectorActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registers itself as an ActivityEventListener so it receives the results of the activities it
 * starts, and acts as PerformCompress's completion listener so compressed results come back here.
 */
public class ImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener,
        PerformCompress.CompressCompleteListener {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a library result;
     * UCrop.REQUEST_CROP is the third code it checks.
     */
    final static int REQUEST_LAUNCH_CAMERA = 1;
    final static int REQUEST_LAUNCH_LIBRARY = 2;

    //自定义裁剪Image的大小
    private int width = 360;
    /**
     * startCropping uses these fields both as the maximum result size and as the aspect ratio, so
     * with 360 by 360 the crop is a 1:1 square of at most 360 pixels.
     */
    private int height = 360;

    private final ReactApplicationContext mReactContext;
    /**
     * Replaced by parseOptions on every camera or library call, and read again in onActivityResult
     * to decide between cropping and compressing.
     */
    private OptionBean mOptionBean;
    /**
     * Kept for the asynchronous result path (onActivityResult, croppingResult, onComplete,
     * onError); a second request made before the first returns takes over this callback.
     */
    private Callback mCallback;
    /**
     * File the camera activity writes into, passed as the "tempFile" extra; deleted if the capture
     * is cancelled.
     */
    private File mTmpFile;
    /**
     * Reassigned for each reply rather than reused, so a reply never carries keys from an earlier
     * one.
     */
    WritableMap mResponse;

    public ImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult would never be called and camera or library
        // requests would never answer.
        reactContext.addActivityEventListener(this);
        mReactContext = reactContext;
        mOptionBean = new OptionBean();
    }

    @Override
    public String getName() {
        // Name under which the script side looks up this module.
        return "ImagePickerManager";
    }

    /**
     * Only shows a list dialog and reports the choice; it launches nothing itself. The tapped
     * item's zero-based index comes back as "which", and the negative button reports -1.
     */
    @ReactMethod
    public void showImagePicker(String title, String cancelText, ReadableArray options,
                                 final Callback callback) {
        Activity currentActivity = getCurrentActivity();
        mCallback = callback;
        if (currentActivity == null) {
            mResponse = Arguments.createMap();
            mResponse.putString("error", "找不到当前Activity！");
            callback.invoke(mResponse);
            return;
        }
        if (options == null || options.size() == 0) {
            mResponse = Arguments.createMap();
            mResponse.putString("error", "选项为空！");
            callback.invoke(mResponse);
            return;
        }
        final int size = options.size();
        String[] listItem = new String[size];
        for (int i = 0; i < size; i++) {
            listItem[i] = options.getString(i);
        }

        // Empty or null title and cancel texts fall back to default prompts, so the dialog always
        // has both.
        if (TextUtils.isEmpty(title)) {
            title = "请选择：";
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = "取消";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle(title);
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mResponse = Arguments.createMap();
                mResponse.putInt("which", -1);
                callback.invoke(mResponse);
            }
        });
        // which is the index into listItem, e.g. options ["Camera", "Library"] and a tap on
        // Library yield which 1.
        builder.setItems(listItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mResponse = Arguments.createMap();
                mResponse.putInt("which", which);
                callback.invoke(mResponse);
            }
        });
        builder.show();
    }

    /**
     * The checks run in order: callback, activity, camera hardware, permissions. A permission
     * refusal comes back as denied:true rather than as an error string.
     */
    @ReactMethod
    public void launchCamera(ReadableMap options, Callback callback) {
        mCallback = callback;
        mResponse = Arguments.createMap();
        Activity currentActivity = getCurrentActivity();
        // With no callback the method returns quietly; the error map is built but never delivered.
        if (callback == null) {
            mResponse.putString("error", "callback不能为空！");
            return;
        }
        if (currentActivity == null) {
            mResponse.putString("error", "找不到当前Activity！");
            callback.invoke(mResponse);
            return;
        }
        if (!Utils.isCameraAvailable(mReactContext)) {
            mResponse.putString("error", "没有找到相机");
            callback.invoke(mResponse);
            return;
        }
        if (!Utils.permissionsCheck(currentActivity)) {
            mResponse.putBoolean("denied", true);
            callback.invoke(mResponse);
            return;
        }
        // Must run before the activity starts, because onActivityResult reads isCrop and the
        // compression settings from mOptionBean.
        parseOptions(options);
        // A "customCamera" key selects CustomerCameraActivity and passes its "path" value as the
        // "from" extra; otherwise the default camera flow is used.
        if (options.hasKey("customCamera")) {
            try {
                // An IOException is only logged; the check below then turns a null or missing file
                // into the "图片错误" error.
                mTmpFile = FileUtils.createTmpFile(currentActivity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mTmpFile == null || !mTmpFile.exists()) {
                mResponse.putString("error", "图片错误");
                callback.invoke(mResponse);
                return;
            }
            Intent customerCamera = new Intent(mReactContext, CustomerCameraActivity.class);
            customerCamera.putExtra("tempFile", mTmpFile);
            customerCamera.putExtra("from", options.getMap("customCamera").getString("path"));
            // The result arrives in onActivityResult under REQUEST_LAUNCH_CAMERA.
            mReactContext.startActivityForResult(customerCamera, REQUEST_LAUNCH_CAMERA, null);

        } else {
            // Confirms that some app handles the system image-capture action before going on, and
            // reports "没有找到相机" when none does.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(currentActivity.getPackageManager()) == null) {
                mResponse.putString("error", "没有找到相机");
                callback.invoke(mResponse);
                return;
            }
            try {
                mTmpFile = FileUtils.createTmpFile(currentActivity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mTmpFile == null || !mTmpFile.exists()) {
                mResponse.putString("error", "图片错误");
                callback.invoke(mResponse);
                return;
            }
            // Even in the default branch the capture goes through CameraActivity, which receives
            // the same temp file.
            Intent camera = new Intent(mReactContext, CameraActivity.class);
            camera.putExtra("tempFile", mTmpFile);
            mReactContext.startActivityForResult(camera, REQUEST_LAUNCH_CAMERA, null);
        }
    }

    /**
     * Same checks as launchCamera except camera availability. The selector's result returns under
     * REQUEST_LAUNCH_LIBRARY, with the chosen paths in the "select_result" extra.
     */
    @ReactMethod
    public void selectImage(ReadableMap options, Callback callback) {
        mCallback = callback;
        mResponse = Arguments.createMap();
        Activity currentActivity = getCurrentActivity();
        if (callback == null) {
            mResponse.putString("error", "callback不能为空！");
            return;
        }
        if (currentActivity == null) {
            mResponse.putString("error", "找不到当前Activity！");
            callback.invoke(mResponse);
            return;
        }
        if (!Utils.permissionsCheck(currentActivity)) {
            mResponse.putBoolean("denied", true);
            callback.invoke(mResponse);
            return;
        }
        parseOptions(options);
        MultiImageSelectorActivity.startSelectorActivity(currentActivity, 1, mOptionBean, null, REQUEST_LAUNCH_LIBRARY);
    }

    /**
     * Crops the rectangle x, y, width, height out of the image and answers at once: false if
     * loading or saving fails, otherwise a map with "uri". Bitmap.createBitmap throws if the
     * rectangle leaves the source, so x + width must not exceed the bitmap width, and likewise for
     * y and height.
     */
    @ReactMethod
    public void cutImageFromImage(String path, ReadableMap options, Callback callback) {
        Bitmap bmp = path2Bitmap(path);
        if (bmp == null) {
            callback.invoke(false);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(bmp,
                    options.getInt("x"), options.getInt("y"),
                    options.getInt("width"), options.getInt("height"));
            // The crop is saved under the source's file name, replacing any earlier result of the
            // same name.
            String savepath = bitmap2Path(bitmap, path);

            if (savepath != null) {
                WritableMap res = Arguments.createMap();
                res.putString("uri", savepath);
                callback.invoke(res);
            } else {
                callback.invoke(false);
            }
        }
    }

    /**
     * Fits the image inside the requested width and height while keeping its proportions. For
     * example, 1000x500 into 300x300 gives scaleWidth 0.3 and scaleHeight 0.6; the smaller, 0.3,
     * wins, giving 300x150. The local width and height shadow the crop-size fields.
     */
    @ReactMethod
    public void zoomImage(String path, ReadableMap options, Callback callback) {
        Bitmap bm = path2Bitmap(path);
        if (bm == null) {
            callback.invoke(false);
            return;
        }
        // 得到图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 设置想要的大小
        int newWidth = options.getInt("width");
        int newHeight = options.getInt("height");
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        //保持比例, 取最小缩放比
        float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 得到新的图片
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        String savepath = bitmap2Path(bitmap, path);

        if (savepath != null) {
            WritableMap res = Arguments.createMap();
            res.putString("uri", savepath);
            callback.invoke(res);
        } else {
            callback.invoke(false);
        }
    }

    private Bitmap path2Bitmap(String path) {
        Bitmap bmp = null;
        if (path.contains("http://") || path.contains("https://")) {
            try {
                URL urlObject = new URL(path);
                URLConnection uc = urlObject.openConnection();
                InputStream in = uc.getInputStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (new File(path).exists() == true) {
                bmp = BitmapFactory.decodeFile(path);
            } else if (new File(path.replace("file:", "")).exists() == true) {
                bmp = BitmapFactory.decodeFile(path.replace("file:", ""));
            } else if (new File(path.replace("file://", "")).exists() == true) {
                bmp = BitmapFactory.decodeFile(path.replace("file://", ""));
            } else if (new File("file://" + path).exists() == true) {
                bmp = BitmapFactory.decodeFile("file://" + path);
            }
        }
        return bmp;
    }

    private String bitmap2Path(Bitmap bitmap, String path) {
        OutputStream stream = null;
        String dir = FileUtils.getCacheDirectory(getReactApplicationContext(), true).getPath();
        String[] names = path.split("/");
        // The last path segment names the output, e.g. "/sdcard/DCIM/a.png" is saved as dir/a.png,
        // even though the content is JPEG.
        String savePath = dir + "/" + names[names.length - 1];
        // 清空缓存文件夹
        File file = new File(dir);
        // Every other file in the directory is deleted, so after each call only the newest result
        // remains there; a file with the same name is kept and then overwritten.
        for (File f : file.listFiles()) {
            if (f.isFile() && f.exists()) {
                if (!f.getName().equals(names[names.length - 1])) {
                    f.delete();
                }
            }
        }
        try {
            stream = new FileOutputStream(savePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return "file://" + savePath;
        } else {
            return null;
        }
    }

    /**
     * Builds a fresh OptionBean each time, so keys missing from options take the bean's defaults
     * rather than the previous call's values.
     */
    private void parseOptions(ReadableMap options) {
        mOptionBean = new OptionBean();
        if (options.hasKey("showCamera")) {
            mOptionBean.showCamera = options.getBoolean("showCamera");
        }
        if (options.hasKey("maxNumOfSelect")) {
            mOptionBean.maxNumOfSelect = options.getInt("maxNumOfSelect");
        }
        if (options.hasKey("quality")) {
            mOptionBean.quality = (float) options.getDouble("quality");
        }
        if (options.hasKey("maxWidth")) {
            mOptionBean.maxWidth = options.getInt("maxWidth");
        }
        if (options.hasKey("maxHeight")) {
            mOptionBean.maxHeight = options.getInt("maxHeight");
        }
        // Set explicitly so a missing key always means no cropping.
        mOptionBean.isCrop = false;
        if (options.hasKey("isCrop")) {
            mOptionBean.isCrop = options.getBoolean("isCrop");
        }

        if (options.hasKey("listNavigationBarOptions")) {
            ReadableMap listNavigationBarOptions = options.getMap("listNavigationBarOptions");
            if (listNavigationBarOptions.hasKey("backgroundColor")) {
                // Color.parseColor accepts strings such as "#FF0000" and throws
                // IllegalArgumentException for an unknown color, which would abort the launch
                // call.
                mOptionBean.listNavigationBarBackgroundColor = Color.parseColor(listNavigationBarOptions.getString("backgroundColor"));
            }
            if (listNavigationBarOptions.hasKey("titleColor")) {
                mOptionBean.listNavigationBarTitleColor = Color.parseColor(listNavigationBarOptions.getString("titleColor"));
            }
            if (listNavigationBarOptions.hasKey("buttonColor")) {
                mOptionBean.listNavigationBarButtonColor = Color.parseColor(listNavigationBarOptions.getString("buttonColor"));
            }
            if (listNavigationBarOptions.hasKey("indicatorColor")) {
                mOptionBean.listNavigationBarIndicatorColor = Color.parseColor(listNavigationBarOptions.getString("indicatorColor"));
            }
            if (listNavigationBarOptions.hasKey("borderColor")) {
                mOptionBean.listNavigationBarButtonBorderColor = Color.parseColor(listNavigationBarOptions.getString("borderColor"));
            }
        }
        if (options.hasKey("storageOptions")) {
            ReadableMap storageOptions = options.getMap("storageOptions");
            if (storageOptions.hasKey("path")) {
                mOptionBean.storageOptionsPath = storageOptions.getString("path");
                // Also copied into the static FileUtils.folderName, so it affects every later
                // FileUtils call, not just this request.
                FileUtils.folderName = mOptionBean.storageOptionsPath;
            }
        }
    }

    /**
     * Request codes other than the three checked here are ignored.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LAUNCH_LIBRARY) {
            if (resultCode == Activity.RESULT_OK) {
                // The selector's path list goes either to cropping or to compression; a result
                // other than RESULT_OK is reported as didCancel.
                List<String> path = data.getStringArrayListExtra("select_result");
                if (mOptionBean.isCrop) {
                    startCropping(activity, path);
                    // Cleared once cropping starts; the crop result then goes straight to
                    // compression with the same bean.
                    mOptionBean.isCrop = false;
                } else {
                    PerformCompress performCompress = new PerformCompress();
                    performCompress.launchCompress(mReactContext,path,this,mOptionBean);
                }
            } else {
                mResponse = Arguments.createMap();
                mResponse.putBoolean("didCancel", true);
                mCallback.invoke(mResponse);
            }
        } else if (requestCode == REQUEST_LAUNCH_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (mTmpFile != null) {
                    // The single captured file is wrapped in a list so camera results follow the
                    // same crop or compress path as library results.
                    List<String> list = new ArrayList<String>();
                    list.add(mTmpFile.getAbsolutePath());
                    if (mOptionBean.isCrop) {
                        startCropping(activity, list);
                        mOptionBean.isCrop = false;
                    } else {
                        PerformCompress performCompress = new PerformCompress();
                        performCompress.launchCompress(mReactContext, list, this, mOptionBean);
                    }
                }
            } else {
                // Retries the delete until the file is gone, and nulls the field once a delete
                // succeeds.
                while (mTmpFile != null && mTmpFile.exists()) {
                    boolean success = mTmpFile.delete();
                    if (success) {
                        mTmpFile = null;
                    }
                }
                mResponse = Arguments.createMap();
                mResponse.putBoolean("didCancel", true);
                if (mCallback != null) {
                    mCallback.invoke(mResponse);
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // UCrop result from startCropping.
            croppingResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Crops only the first path in the list. Output goes to a random UUID-named JPEG in
     * cacheDir/image-crop, so separate crops never overwrite each other; mkdir simply fails when
     * the folder already exists.
     */
    public void startCropping(Activity activity, List<String> list) {
        Uri uri = Uri.fromFile(new File(list.get(0)));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        String tmpDir = mReactContext.getCacheDir() + "/image-crop";
        new File(tmpDir).mkdir();

        UCrop.of(uri, Uri.fromFile(new File(tmpDir, UUID.randomUUID().toString() + ".jpg")))
                .withMaxResultSize(width, height)
                .withAspectRatio(width, height)
                .withOptions(options)
                .start(activity);
    }

    /**
     * On success it hands the cropped file to PerformCompress, which answers later through
     * onComplete or onError. Without an output Uri, RESULT_CANCELED becomes didCancel and anything
     * else becomes the "裁剪失败" error.
     */
    public void croppingResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (data != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                List<String> list = new ArrayList<>();
                list.add(resultUri.toString().replace("file://", ""));
                PerformCompress performCompress = new PerformCompress();
                performCompress.launchCompress(mReactContext, list, this, mOptionBean);
                return;
            }
        }
        // A cancelled or failed crop ends the request too.
        mResponse = Arguments.createMap();
        if (resultCode == Activity.RESULT_CANCELED) {
            mResponse.putBoolean("didCancel", true);
        } else {
            mResponse.putString("error", "裁剪失败");
        }
        mCallback.invoke(mResponse);
    }

    /**
     * Required by ActivityEventListener; new intents need no handling here.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onComplete(List<WritableMap> result) {
        if (result != null) {
            WritableArray array = Arguments.createArray();
            for (WritableMap writableMap : result) {
                array.pushMap(writableMap);
            }
            mResponse = Arguments.createMap();
            mResponse.putInt("numOfSelect", result.size());
            mResponse.putArray("results", array);
            mCallback.invoke(mResponse);
        }
    }

    @Override
    public void onError(WritableMap response) {
        // Passes PerformCompress's error map to the caller unchanged.
        mCallback.invoke(response);
    }

}
