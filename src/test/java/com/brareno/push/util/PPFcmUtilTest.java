/*
 * Checks that PPFcmUtil.getFcmToken returns null when the google_app_id string resource is empty.
 * The application is wrapped so that its Resources answer "" for that one id and fall back to the
 * real resources for every other lookup.
 */
package com.brareno.push.util;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PPFcmUtilTest {
    @Test
    public void noTokenWithoutGoogleAppId() {
        Application app = RuntimeEnvironment.getApplication();
        Resources resources = app.getResources();
        Context noAppId = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // The id is looked up by name when getString is called, so only that
                        // resource is blanked, whatever value the generated R class gives it.
                        return id == resources.getIdentifier("google_app_id", "string", getPackageName()) ? "" : super.getString(id);
                    }
                };
            }
        };
        assertNull(PPFcmUtil.getFcmToken(noAppId));
    }
}
