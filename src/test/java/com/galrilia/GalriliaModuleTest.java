/*
 * Checks the QR code module: its toast, decoding a QR code from an image file path, and decoding
 * one from an image fetched over HTTP. Test images are drawn here as PNGs from ZXing's
 * QRCodeWriter, then written to the cache dir and passed by path, or served by a local HttpServer.
 * Results come back as PARSE_RESULT events in the context's emittedEvents list. assertResult
 * consumes that list from the front, so each parse must be checked in order before the next.
 */
package com.galrilia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalriliaModuleTest {
    private ReactApplicationContext context;
    private GalriliaModule module;

    @Before
    public void setUp() {
        // Makes Robolectric's BitmapFactory fail on bytes that are not a real image, so the
        // non-image file in parsePathReportsEachFailure cannot decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        module = (GalriliaModule) new GalriliaPackage().createNativeModules(context).get(0);
    }

    /** A PNG of the given size, white, with a QR code of the text in its top left corner when text is set. */
    private static byte[] png(String text, int width, int height) throws Exception {
        // White first, so every pixel outside the code is background; a tall image keeps the code
        // in its top 200 rows only.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // The code is always drawn at 200x200, so width and height must both be at least 200
            // or setPixel goes out of bounds.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the black and white modules survive exactly; the quality of 100 is
        // ignored for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String file(byte[] data) throws Exception {
        // Each call makes a new temp file in the context's cache dir and returns its path for
        // parsePath.
        File file = File.createTempFile("image", ".png", context.getCacheDir());
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    private void assertResult(boolean result, String msg) {
        // remove(0) takes the oldest event, so events are checked in emission order, and a missing
        // event throws IndexOutOfBoundsException.
        Map.Entry<String, Object> event = context.emittedEvents.remove(0);
        assertEquals("PARSE_RESULT", event.getKey());
        // The event's value is a map holding a boolean result and a msg: the decoded text on
        // success, an error text otherwise.
        assertEquals(result, ((ReadableMap) event.getValue()).getBoolean("result"));
        assertEquals(msg, ((ReadableMap) event.getValue()).getString("msg"));
    }

    @Test
    public void toastShowsTheText() {
        module.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parsePathDecodesSquareAndTallImages() throws Exception {
        module.parsePath(file(png("square code", 200, 200)));
        assertResult(true, "square code");
        // A 200x500 image checks that a non-square picture still decodes.
        module.parsePath(file(png("tall code", 200, 500)));
        assertResult(true, "tall code");
    }

    @Test
    public void parsePathReportsEachFailure() throws Exception {
        // An empty path, a file that is not an image, and a blank white image each give a failure
        // event with its own message.
        module.parsePath("");
        assertResult(false, "地址不存在");
        module.parsePath(file("no image".getBytes()));
        assertResult(false, "地址不转换成图片");
        module.parsePath(file(png(null, 200, 200)));
        assertResult(false, "未识别出二维码");
    }

    @Test
    public void praseUrlDecodesServedImageAndToastsOtherStatus() throws Exception {
        byte[] image = png("served code", 200, 200);
        // Port 0 lets the OS pick a free port, read back through getAddress; the server listens on
        // the loopback address only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/qr.png");
            // A length of -1 tells HttpServer there is no body, as the 404 reply needs; the 200
            // reply declares the exact PNG length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            // Closing the body ends the exchange in both cases, even when nothing is written.
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) {
                    body.write(image);
                }
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            module.praseUrl(base + "/qr.png");
            assertResult(true, "served code");
            // For a non-200 reply the test expects the status code shown as a toast and no
            // PARSE_RESULT event at all.
            module.praseUrl(base + "/missing.png");
            assertEquals("404", ShadowToast.getTextOfLatestToast());
            assertTrue(context.emittedEvents.isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
