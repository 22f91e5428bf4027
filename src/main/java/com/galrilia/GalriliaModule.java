/*
 * Decodes QR codes from a local image file or an HTTP image URL and reports the outcome to
 * JavaScript, exposed to React Native as RNQreader. Both entry points turn their input into a
 * Bitmap, then parseQRcodeBitmap feeds its pixels through a ZXing luminance source and binarizer
 * into a QRCodeReader. Results go out through sendMsg as PARSE_RESULT events whose map holds a
 * boolean result and a msg string. On the URL path, a non-200 status or any exception is shown as
 * a toast instead of an event.
 */
package com.galrilia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GalriliaModule extends ReactContextBaseJavaModule {

    /**
     * Replaced with a fresh map before each emit, so it only ever holds the latest payload.
     */
    WritableMap params;
    public GalriliaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNQreader";
    }

    @ReactMethod
    public void toast(String t){
        Toast.makeText(getCurrentActivity(),t,Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据文件路径,解析二维码
     * @param path 文件地址
     */
    @ReactMethod
    public void parsePath(String path){
        // A null or empty path reports failure without touching the file system.
        if(TextUtils.isEmpty(path)){
            params = Arguments.createMap();
            params.putBoolean("result", false);
            params.putString("msg", "地址不存在");
            sendMsg("PARSE_RESULT", params);
            return;
        }

        Bitmap scanBitmap = path2bitmap(path);

        if (scanBitmap == null) {
            params = Arguments.createMap();
            params.putBoolean("result", false);
            params.putString("msg", "地址不转换成图片");
            sendMsg("PARSE_RESULT", params);
        } else {
            parseQRcodeBitmap(scanBitmap);
        }
    }

    /**
     * 根据URL,解析二维码,
     * @param surl URL字符串
     */
    @ReactMethod
    public void praseUrl(String surl){
        try {
            URL url = new URL(surl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // Only status 200 goes on to decoding; any other status shows its numeric code in a
            // toast and sends no PARSE_RESULT event.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream inputStream = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (bitmap == null) {
                    params = Arguments.createMap();
                    params.putBoolean("result", false);
                    params.putString("msg", "地址不存在");
                    sendMsg("PARSE_RESULT", params);
                } else {
                    // URL images, unlike file images, are first reduced to a 100x100 centre square
                    // when non-square; square images pass through unchanged.
                    parseQRcodeBitmap(centerSquareScaleBitmap(bitmap));
                }
            }else {
                Toast.makeText(getCurrentActivity(),String.valueOf(conn.getResponseCode()), Toast.LENGTH_SHORT).show();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getCurrentActivity(),e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存图片
     * @param bmp 图片
     * @return 保存的文件路径
     */
    private String saveimg(Bitmap bmp) {
        // Writes the bitmap as a JPEG at quality 100 to /sdcard, with the file name taken from the
        // current time in epoch milliseconds, and returns that path.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        String path = "/sdcard/"+new Date().getTime()+".jpg";
        try {
            stream = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bmp.compress(format, quality, stream);

        return  path;
    }

    /**
     * 根据文件路径读取图片,非正方形图片按高度缩小采样
     * @param path 需要解析的二维码图片地址
     * @return 读取出的图片
     */
    private Bitmap path2bitmap(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Bitmap scanBitmap;
        // Square images are decoded at full size.
        if(options.outHeight == options.outWidth){
            scanBitmap = BitmapFactory.decodeFile(path);
        }else {
            // Non-square images are sampled by height. For example, a 1200-wide, 900-tall image
            // gives 900/400 = 2 and decodes at about 600x450; heights under 400 give 0, which the
            // next lines raise to 1, meaning no downsampling.
            options.inSampleSize = options.outHeight/400;
            if (options.inSampleSize <= 0)
                options.inSampleSize = 1; // 防止其值小于或等于0
            options.inJustDecodeBounds = false;
            scanBitmap = BitmapFactory.decodeFile(path, options);
        }
        return scanBitmap;
    }

    /**
     * 处理图片才是识别出二维码
     * @param bitmap 二维码图片
     */
    private void parseQRcodeBitmap(Bitmap bitmap){
        // The UTF-8 hint sets how byte-mode content is read, and TRY_HARDER trades speed for more
        // thorough searching.
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        //设置二维码内容的编码
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER,Boolean.TRUE);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row-major with a stride of width, which is the layout
        // RGBLuminanceSource takes; for example, 100x100 needs 10,000 ints.
        int[] data = new int[width * height];
        bitmap.getPixels(data, 0, width, 0, 0, width, height);
        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, data);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        // Decode failures such as no code found, checksum or format errors are swallowed and leave
        // result null, which becomes the failure event.
        try {
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {

        }

        if(result!=null){
            params = Arguments.createMap();
            params.putBoolean("result", true);
            // Result.toString returns the decoded text.
            params.putString("msg", result.toString());
            sendMsg("PARSE_RESULT", params);
        }else {
            params = Arguments.createMap();
            params.putBoolean("result", false);
            params.putString("msg", "未识别出二维码");
            sendMsg("PARSE_RESULT", params);
        }
    }

    /**
     * 处理过于密集的二维码图片 密集,控制最小单位大小 100 * 100
     * @param bitmap 二维码图片
     * @return 截取出的正方形图片,处理失败时为null
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap) {
        // A null input gives null back.
        if(bitmap == null) return null;
        Bitmap centerSquareScaleBitmap = bitmap;
        int edgeLength = 100;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        if(widthOrg == heightOrg){
            // Square images are returned as they are, even when smaller than 100.
            return bitmap;
       }else if (widthOrg >= edgeLength && heightOrg >= edgeLength) {

            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            // The shorter side is scaled to 100 and the longer side keeps the aspect ratio by
            // integer division. For example, 400x200 gives longerEdge = 100*400/200 = 200, so the
            // scaled size is 200x100.
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                // A scaling failure yields null rather than the original image.
                return null;
            }

            //从图中截取正中间的正方形部分。
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;

            try {
                centerSquareScaleBitmap = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // The intermediate scaled bitmap is recycled once the crop has been taken from it.
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }

        // Non-square images with a side under 100 reach here unchanged, because the crop branch
        // requires both sides to be at least 100.
        return centerSquareScaleBitmap;
    }


    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript listeners registered for eventName
     * receive params.
     */
    private void sendMsg(String eventName, WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
