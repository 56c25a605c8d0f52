/*
 * Drives the base capacity bridge as a page would, by firing its methods with JSON arguments. The
 * test then plays the started activity by handing a result back through Robolectric's shadow, and
 * reads what the page heard under the listened name. Each test starts a fresh activity and bridge
 * and registers its listeners before firing, since the answers arrive as page events. Camera,
 * album, multi-select, face recognition and video selection follow that request, result, event
 * path; the last two tests instead start the compressor activity directly and watch it finish.
 */
package com.peldelia.emp.client.core.component.bridge;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.nativeAbility.faceRecognition.openFaceRecognitionActivity;
import com.peldelia.emp.client.core.nativeAbility.videocompressor.VideoCompressorActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.mobile.client.media.ImageSelectActivity;
import com.syrirex.face.AEFacePack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The camera and the photo album as a page asks for them: the bridge starts the phone's camera or
 * album, and the picture's path comes back to the page under the id it gave.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseCapacityBridgeTest {

    /**
     * The id names the page event the answer is sent under.
     */
    private static JSONObject id(String id) {
        JSONObject o = new JSONObject();
        o.put("id", id);
        return o;
    }

    @Test
    public void takenPhotoComesBackToThePage() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "photo1");
        Pages.listen(activity, "failureStartCamera");
        // Fired after listen, so the event raised by the result has a receiver.
        bridge.fireBridgeMethod("baseCapacityBridge", call("takePhoto", id("photo1")));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Reads the intent the bridge started for a result, without running that activity.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result below passes null data, so the path the page hears can only come from this
        // output location; the check further down compares file names.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().endsWith(".jpg"));
        // RESULT_OK with null data is how a camera that wrote to EXTRA_OUTPUT answers.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        String path = com.alibaba.fastjson.JSONArray.parseArray(Pages.heard(bridge, "photo1")).getString(0);
        // The heard path and the output Uri can use different roots, so only the file name is
        // compared.
        assertTrue(path, path.endsWith(".jpg") && output.getPath().endsWith(new File(path).getName()));

        // the user leaves the camera without a picture
        bridge.fireBridgeMethod("baseCapacityBridge", call("takePhoto", id("photo2")));
        // A cancelled camera result is reported on the failure event rather than under photo2,
        // with the failure text as its only argument.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("[\"拍照失败\"]", Pages.heard(bridge, "failureStartCamera"));
    }

    @Test
    public void albumPhotoWiderThanAskedIsScaledDown() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "pick1");
        File photo = new File(ResourceManager.getSdcarDir() + "DCIM/holiday.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 400 by 300 JPEG, so decoding the result gives true dimensions for the scale
            // check.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        JSONObject ask = id("pick1");
        // Asks for the picture 100 pixels wide; the photo is four times wider, so it must shrink.
        ask.put("width", "100");
        bridge.fireBridgeMethod("baseCapacityBridge", call("selectPhoto", ask));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The album answers with the photo's file Uri in the result data.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        String path = com.alibaba.fastjson.JSONArray.parseArray(Pages.heard(bridge, "pick1")).getString(0);
        // The scaled copy keeps the source name with the width appended before the extension.
        assertTrue(path, path.startsWith("sd://") && path.endsWith("holiday_100.jpg"));
        File scaled = new File(ResourceManager.getResourcePathFromInstallRoot(path));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the bounds, so no pixels are loaded for the width check.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled.getPath(), size);
        assertEquals(100, size.outWidth);
    }

    @Test
    public void faceRecognitionAnswerComesBackToThePage() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "onFaceRecognitionFailure");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        JSONObject ask = new JSONObject();
        ask.put("alive_switch", "1");
        bridge.fireBridgeMethod("baseCapacityBridge", call("faceRecognition", ask));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult face = shadow.getNextStartedActivityForResult();
        // The started intent is fed to a real openFaceRecognitionActivity, created only, and the
        // result it sets is passed back unchanged; the test supplies no answer of its own.
        ShadowActivity answer = Shadows.shadowOf(Robolectric.buildActivity(openFaceRecognitionActivity.class,
                face.intent).create().get());
        shadow.receiveResult(face.intent, answer.getResultCode(), answer.getResultIntent());
        // The failure event carries the error code and an empty string; here the code is the
        // no-engine error.
        assertEquals("[\"" + AEFacePack.ERROR_NO_ENGINE + "\",\"\"]", Pages.heard(bridge, "onFaceRecognitionFailure"));
    }

    @Test
    public void photosPickedOnTheSelectScreenComeBackToThePage() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "pick2");
        JSONObject ask = id("pick2");
        // maxNumber is put as a number and must arrive as an int extra; the default of 9 in the
        // read would show if it were missing.
        ask.put("maxNumber", 2);
        bridge.fireBridgeMethod("baseCapacityBridge", call("selectPhotos", ask));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult select = shadow.getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(2, select.intent.getIntExtra(ImageSelectActivity.KEY_MAX_NUMBER, 9));
        // The select screen answers with its own result code, not RESULT_OK, and the chosen paths
        // as a string array.
        shadow.receiveResult(select.intent, ImageSelectActivity.RESULT_CODE,
                new Intent().putExtra(ImageSelectActivity.KEY_RESULT, new String[] {"/sdcard/a.jpg", "/sdcard/b.jpg"}));
        // Only the second path is searched for, so the event's exact shape is not fixed here.
        assertTrue(Pages.heard(bridge, "pick2"), Pages.heard(bridge, "pick2").contains("/sdcard/b.jpg"));
    }

    @Test
    public void pickedVideoIsCompressedAndComesBackToThePage() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "video1");
        File clip = new File(ResourceManager.getSdcarDir() + "DCIM/visit.mp4");
        clip.getParentFile().mkdirs();
        // A few bytes are enough: this test follows the intents and never runs the compressor.
        java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        bridge.fireBridgeMethod("baseCapacityBridge", call("selectVideo", id("video1")));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The first started activity is the video picker; answering it with the clip's Uri leads
        // the bridge to start the compressor.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip)));
        ShadowActivity.IntentForResult compress = shadow.getNextStartedActivityForResult();
        assertEquals(VideoCompressorActivity.class.getName(), compress.intent.getComponent().getClassName());
        // The compressor gets the picked file's path as input and an output path chosen by the
        // bridge.
        assertEquals(clip.getPath(), compress.intent.getStringExtra("inputVideoSrc"));
        String out = compress.intent.getStringExtra("outVideoSrc");
        // The output goes to a temp folder under the sd card directory with an .mp4 name.
        assertTrue(out, out.startsWith(ResourceManager.getSdcarDir() + "mobile/temp/") && out.endsWith(".mp4"));

        // the compressor's answer goes to the page as an sd:// path
        shadow.receiveResult(compress.intent, Activity.RESULT_OK, new Intent().putExtra("destPath", out));
        assertEquals("sd://" + out.substring(ResourceManager.getSdcarDir().length()),
                com.alibaba.fastjson.JSONArray.parseArray(Pages.heard(bridge, "video1")).getString(0));
    }

    @Test
    public void aClipThatCannotBeReadIsNotCompressed() throws Exception {
        // Three bytes no decoder can read, in the cache directory; the compressor is started
        // directly, with no bridge.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[] {1, 2, 3});
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoCompressorActivity.class)
                .putExtra("inputVideoSrc", clip.getPath()).putExtra("outVideoSrc", out.getPath());
        VideoCompressorActivity compressor = Robolectric.buildActivity(VideoCompressorActivity.class, start).setup().get();
        // waitFor polls until the compressor finishes by itself, so it must give up on the clip
        // without any user action.
        assertTrue(Pages.waitFor(compressor::isFinishing));
        // Giving up returns RESULT_CANCELED and leaves no output file behind.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(compressor).getResultCode());
        assertTrue(!out.exists());
    }

    @Test
    public void compressorShowsItsProgressAndItsCancelButtonStopsIt() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.mp4");
        // The input names a file this test never creates.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoCompressorActivity.class)
                .putExtra("inputVideoSrc", new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4").getPath())
                .putExtra("outVideoSrc", out.getPath());
        VideoCompressorActivity compressor = Robolectric.buildActivity(VideoCompressorActivity.class, start).setup().get();
        android.view.View root = compressor.getWindow().getDecorView();
        // The progress bar must be determinate, able to show a fraction done.
        assertTrue(!((android.widget.ProgressBar) compressor.findViewById(com.peldelia.emp.client.core.R.id.pb_compress)).isIndeterminate());
        // The cancel button is found by its label text, not by id.
        Pages.findText(root, "取消").performClick();
        // Checked without idling the looper, so the click itself must finish the activity and set
        // the cancelled result.
        assertTrue(compressor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(compressor).getResultCode());
    }
}
