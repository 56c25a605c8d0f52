package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;

import com.peldelia.emp.client.application.init.ClientInitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The licence check stays in force: this build ships no licence file and its name is not the one
 * the check lets through, so ten seconds after the check the user is told it is not licensed.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Test
    public void unlicensedClientIsWarned() {
        ClientInitManager.validateLicese(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("您的程序未经过合法授权,请联系开发商", ShadowToast.getTextOfLatestToast());
    }
}
