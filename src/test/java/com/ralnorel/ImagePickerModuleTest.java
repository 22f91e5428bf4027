/*
 * Checks the image picker module under Robolectric: the choice dialog, photos from the system
 * camera or the in-app camera, picking from the media store, cropping through uCrop, and cutting
 * or zooming a file. Each test calls a module method with an options map. run() then builds
 * whichever activity the host was asked to start, lets it act, and feeds its result back through
 * context.onActivityResult as the system would. answers collects the first argument of every
 * callback call, and assertions read it by index or take the latest. setUp fakes the media
 * provider, the permissions and the camera feature so these flows can run on a JVM.
 */
package com.ralnorel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ralnorel.view.CameraActivity;
import com.ralnorel.view.CustomerCameraActivity;
import com.ralnorel.view.MultiImageSelectorActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerModuleTest {
    private Activity host;
    private ReactApplicationContext context;
    private ImagePickerModule module;
    /**
     * Each callback call appends its first argument, so a flow that calls back twice shows up as
     * two entries.
     */
    private final List<Object> answers = new ArrayList<>();
    private final Callback callback = args -> answers.add(args[0]);

    /** The device's camera, taking a 320x240 photo. */
    @Implements(Camera.class)
    public static class ShadowPhotoCamera extends ShadowCamera {
        /**
         * Replaces takePicture so the jpeg callback gets a real 320x240 JPEG at once; the shutter
         * and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** The device's media provider: lists the images given, and scans a file into its own Uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so tests fill it before the provider is queried; setUp clears it because static
         * state outlives each test.
         */
        static final List<String> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // addRow needs one value per column, so a query must ask for exactly one column and a
            // null or wider projection fails; each row's value is an image path, whatever that
            // column is called.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String image : images) {
                cursor.addRow(new Object[]{image});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name and extras are ignored; the Bundle always holds a file Uri for the
            // path in arg under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update do nothing here: they return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Clears images left by the previous test before the provider is registered again.
        MediaProvider.images.clear();
        // Registered under the media store authority, so MediaStore queries and calls made through
        // the app's resolver reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(host);
        context.onHostResume(host);
        module = (ImagePickerModule) new ImagePickerPackage().createNativeModules(context).get(0);
        // Camera and storage permissions are granted up front so flows don't stop at a request;
        // launchCameraErrors denies the camera one to reach that path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera feature and an activity answering ACTION_IMAGE_CAPTURE in the default
        // category are both set, so an implicit capture intent has somewhere to resolve.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * Writes a plain bitmap of the given size as a JPEG and returns its path; JPEG keeps the pixel
     * size, which is all the size checks look at.
     */
    private static String image(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private String image(int width, int height) throws Exception {
        return image(File.createTempFile("source", ".jpg", host.getFilesDir()), width, height);
    }

    /**
     * Builds a map from alternating keys and values; a value that is not a Boolean, map or String
     * is stored as a double, so 200 becomes 200.0 and reads back as 200 through getInt; an odd
     * argument count throws ArrayIndexOutOfBoundsException.
     */
    private static WritableMap options(Object... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) {
                map.putBoolean((String) keysAndValues[i], (Boolean) value);
            } else if (value instanceof WritableMap) {
                map.putMap((String) keysAndValues[i], (WritableMap) value);
            } else if (value instanceof String) {
                map.putString((String) keysAndValues[i], (String) value);
            } else {
                map.putDouble((String) keysAndValues[i], ((Number) value).doubleValue());
            }
        }
        return map;
    }

    /** Builds the activity the host was asked to start, lets it act, and hands its result to the host as the system would. */
    private <T extends Activity> void run(Class<T> type, Consumer<T> action) {
        // If the module started nothing the request is null and the next line throws
        // NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // The new activity gets the real intent with its extras, and setup() runs it through
        // create, start and resume.
        T started = Robolectric.buildActivity(type, request.intent).setup().get();
        action.accept(started);
        // An activity that doesn't finish would never deliver a result, so the test fails here
        // instead.
        assertTrue(started.isFinishing());
        // Hands request code, result code and data to the React context, as the host activity
        // would hand them on.
        context.onActivityResult(host, request.requestCode, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The system camera app: writes a 400x300 photo where it is asked to, or is cancelled. */
    private static void systemCamera(CameraActivity camera, boolean take) {
        // CameraActivity is expected to fire ACTION_IMAGE_CAPTURE for a result, with an
        // EXTRA_OUTPUT file Uri to which the photo is written.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        try {
            if (take) {
                image(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
            }
        } catch (Exception e) {
            // Consumer can't throw checked exceptions, so a failed write is rethrown as
            // AssertionError.
            throw new AssertionError(e);
        }
        // The result carries no data intent, since the photo already sits at EXTRA_OUTPUT.
        shadowOf(camera).receiveResult(capture.intent, take ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Checks the callback's {numOfSelect, results} and that each result is a file of the given size. */
    private void assertResults(int... sizes) {
        // Sizes are width, height pairs, so half their count is the expected numOfSelect; six
        // numbers mean three images.
        ReadableMap response = (ReadableMap) answers.get(answers.size() - 1);
        assertEquals(sizes.length / 2, response.getInt("numOfSelect"));
        for (int i = 0; i < sizes.length / 2; i++) {
            ReadableMap result = response.getArray("results").getMap(i);
            Bitmap saved = BitmapFactory.decodeFile(result.getString("uri").replace("file://", ""));
            assertEquals(Arrays.asList(sizes[2 * i], sizes[2 * i + 1]), Arrays.asList(result.getInt("width"), result.getInt("height")));
            // Both the reported size and the saved file's size must match, so a wrong width in the
            // answer or an unscaled file each fail.
            assertEquals(Arrays.asList(sizes[2 * i], sizes[2 * i + 1]), Arrays.asList(saved.getWidth(), saved.getHeight()));
        }
    }

    private void assertSaved(int width, int height) {
        // Like assertResults for a single image: reads the uri of the last answer and checks the
        // saved file's pixel size.
        Bitmap saved = BitmapFactory.decodeFile(((ReadableMap) answers.get(answers.size() - 1)).getString("uri").replace("file://", ""));
        assertEquals(Arrays.asList(width, height), Arrays.asList(saved.getWidth(), saved.getHeight()));
    }

    private static boolean didCancel(Object answer) {
        return ((ReadableMap) answer).getBoolean("didCancel");
    }

    @Test
    public void showImagePickerAnswersTheItemOrCancel() {
        WritableArray items = Arguments.createArray();
        items.pushString("Camera");
        items.pushString("Album");
        module.showImagePicker("Pick", "Cancel", items, callback);
        // Clicking item 1, Album, is expected to answer which=1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Even with null title and cancel text the dialog is expected to have a negative button;
        // pressing it answers which=-1.
        module.showImagePicker(null, null, items, callback);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work queued on the main looper so any callback the click posted runs before
        // answers are read.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty item list is expected to answer an error text rather than a which value.
        module.showImagePicker("Pick", "Cancel", Arguments.createArray(), callback);
        assertEquals(1, ((ReadableMap) answers.get(0)).getInt("which"));
        assertEquals(-1, ((ReadableMap) answers.get(1)).getInt("which"));
        assertEquals("选项为空！", ((ReadableMap) answers.get(2)).getString("error"));
    }

    @Test
    public void launchCameraCompressesThePhotoToTheMaxSize() {
        // maxWidth 200 on the 400x300 photo scales it to 200x150, keeping the 4:3 ratio; quality
        // 0.5 changes compression, not size.
        module.launchCamera(options("maxWidth", 200, "quality", 0.5), callback);
        run(CameraActivity.class, camera -> systemCamera(camera, true));
        assertResults(200, 150);
    }

    @Test
    public void launchCameraCropsWhenAsked() {
        module.launchCamera(options("isCrop", true), callback);
        run(CameraActivity.class, camera -> systemCamera(camera, true));
        // With isCrop the camera result must not call back yet: uCrop is started instead, and only
        // its result brings the answer.
        assertTrue(answers.isEmpty());
        // run asserts uCrop finishes even though the action does nothing; 300x300 is a square of
        // the 400x300 photo's shorter side.
        run(UCropActivity.class, crop -> { });
        assertResults(300, 300);

        module.launchCamera(options("isCrop", true), callback);
        run(CameraActivity.class, camera -> systemCamera(camera, true));
        // Takes uCrop's start request off the queue without running it, so the cancelled crop
        // result below is sent straight to the context.
        shadowOf(host).getNextStartedActivityForResult();
        context.onActivityResult(host, UCrop.REQUEST_CROP, Activity.RESULT_CANCELED, null);
        // A cancelled crop gives the second answer, with didCancel set.
        assertTrue(didCancel(answers.get(1)));
    }

    @Test
    public void launchCameraCancelRemovesTheTempFile() {
        module.launchCamera(options(), callback);
        // Listed after launchCamera, so the count includes the temp photo file the launch is
        // expected to create there.
        File[] before = host.getExternalCacheDir().listFiles();
        run(CameraActivity.class, camera -> systemCamera(camera, false));
        assertTrue(didCancel(answers.get(0)));
        // Fewer files than before means the unused photo file was deleted when the capture was
        // cancelled.
        assertTrue(host.getExternalCacheDir().listFiles().length < before.length);
    }

    @Test
    @Config(shadows = ShadowPhotoCamera.class)
    public void launchCameraWithCustomCameraTakesTheInAppPhoto() throws Exception {
        // customCamera with a path switches launchCamera to CustomerCameraActivity; the path
        // points at an existing 50x50 image.
        module.launchCamera(options("customCamera", options("path", image(50, 50))), callback);
        run(CustomerCameraActivity.class, camera -> {
            // The content view's first child is the layout root; the test expects three children
            // and clicks the third to take the picture.
            ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(3, root.getChildCount());
            root.getChildAt(2).performClick();
        });
        // The answer carries the shadow camera's 320x240, not the 50x50 of the file at path.
        assertResults(320, 240);
    }

    @Test
    public void launchCameraErrors() {
        // The first call runs with no camera feature and the second with the camera permission
        // denied; the feature is restored in between so only the permission differs.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        module.launchCamera(options(), callback);
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        module.launchCamera(options(), callback);
        assertEquals("没有找到相机", ((ReadableMap) answers.get(0)).getString("error"));
        // A denied permission answers a denied flag rather than an error text.
        assertTrue(((ReadableMap) answers.get(1)).getBoolean("denied"));
    }

    @Test
    public void selectImageCompressesTheChosenImagesOrCropsTheFirst() throws Exception {
        // Sources of 120x80, 60x90 and 30x30, listed by the provider in that order, which the grid
        // positions below refer to.
        MediaProvider.images.addAll(Arrays.asList(image(120, 80), image(60, 90), image(30, 30)));
        for (boolean crop : new boolean[]{false, true}) {
            // maxNumOfSelect 2 caps the selection; the same picks run once plain and once with
            // crop.
            module.selectImage(options("maxNumOfSelect", 2, "isCrop", crop), callback);
            run(MultiImageSelectorActivity.class, selector -> {
                LinearLayout root = (LinearLayout) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
                GridView grid = (GridView) root.getChildAt(1);
                // Clicks 2, 0, 1, 2, 1: 2 and 0 select, 1 is refused at the cap of two, 2
                // unselects, then 1 selects, leaving 0 and 1 chosen in that order.
                for (int position : new int[]{2, 0, 1, 2, 1}) {
                    grid.performItemClick(null, position, position);
                }
                ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
            });
            // With crop only the first chosen image, 120x80, goes to uCrop, giving an 80x80 square
            // of its shorter side.
            if (crop) {
                run(UCropActivity.class, ucrop -> { });
                assertResults(80, 80);
            } else {
                // Without crop both chosen images come back at their original sizes, in selection
                // order.
                assertResults(120, 80, 60, 90);
            }
        }
        module.selectImage(options(), callback);
        // Leaving the selector with back, with nothing chosen, answers didCancel.
        run(MultiImageSelectorActivity.class, Activity::onBackPressed);
        assertTrue(didCancel(answers.get(answers.size() - 1)));
    }

    @Test
    public void cutAndZoomImage() throws Exception {
        String path = image(200, 100);
        // Cuts a 50x40 region at (10, 20) out of the 200x100 source, well inside its bounds.
        module.cutImageFromImage(path, options("x", 10, "y", 20, "width", 50, "height", 40), callback);
        assertSaved(50, 40);
        module.zoomImage(path, options("width", 50, "height", 50), callback);
        // Zooming 200x100 into a 50x50 box keeps the 2:1 ratio, so the width limit wins and gives
        // 50x25.
        assertSaved(50, 25);
        module.cutImageFromImage("/no/such.jpg", options(), callback);
        module.zoomImage("/no/such.jpg", options(), callback);
        // A missing file makes both calls answer plain false, the third and fourth answers.
        assertEquals(Arrays.asList(false, false), answers.subList(2, 4));
    }
}
