/*
 * Starts the face recognition activity with page options in the params extra, once with and once
 * without a camera feature reported by the package manager. Only create runs, so the checks see
 * what onCreate decides: whether the activity finishes at once, its result code, and the
 * parameters handed to the face library's shared instance.
 */
package com.peldelia.emp.client.core.nativeAbility.faceRecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.syrirex.face.AEFacePack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Face recognition with the page's options: the engine is not on this machine, so the activity
 * answers "no engine" at once; without a camera it does not start a recognition.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {

    /**
     * Options arrive as JSON text with string values, which the activity must turn into numbers.
     */
    private static Intent withOptions() {
        return new Intent(RuntimeEnvironment.getApplication(), openFaceRecognitionActivity.class)
                .putExtra("params", "{\"single_alive_motion_time\":\"5000\",\"alive_switch\":\"1\"}");
    }

    @Test
    public void recognitionAnswersNoEngineWithTheOptionsSet() {
        // The camera feature is declared present so that onCreate goes on to the engine check.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        openFaceRecognitionActivity face = Robolectric.buildActivity(openFaceRecognitionActivity.class, withOptions())
                .create().get();
        assertTrue(face.isFinishing());
        assertEquals(AEFacePack.ERROR_NO_ENGINE, Shadows.shadowOf(face).getResultCode());
        // The option single_alive_motion_time must be kept as the integer 5000 under
        // SingleAliveMotionTime, and alive_switch as 1 under AliveSwitch.
        assertEquals(5000, AEFacePack.getInstance().getParameters().getInt("SingleAliveMotionTime"));
        assertEquals(1, AEFacePack.getInstance().getParameters().getInt("AliveSwitch"));
    }

    @Test
    public void withoutCameraNoRecognitionStarts() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        openFaceRecognitionActivity face = Robolectric.buildActivity(openFaceRecognitionActivity.class, withOptions())
                .create().get();
        // Without a camera the activity stays open instead of finishing with a result.
        assertFalse(face.isFinishing());
    }
}
