/*
 * Checks how PPGoogleFragment and its logout subclass end PPActivity when the Google connection
 * fails or Play services are missing. Small subclasses override run or initialize so that nothing
 * real is started. failConnection launches PPActivity with such a fragment by class name and calls
 * onConnectionFailed with code 7. The base fragment must finish cancelled with a PPSnsException
 * that quotes the code, while the logout finishes OK with no exception.
 */
package com.brareno.sns.fragment.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPActivity;
import com.brareno.sns.exception.PPSnsException;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PPGoogleFragmentTest {
    /** The base fragment with a run that starts nothing, so only onConnectionFailed gives a result. */
    public static class Waiting extends PPGoogleFragment {
        @Override
        protected boolean run() {
            return true;
        }
    }

    /**
     * The same idle run as Waiting, but on the logout subclass, so any difference in outcome comes
     * from the logout's own failure handling.
     */
    public static class WaitingLogout extends PPGoogleLogoutFragment {
        @Override
        protected boolean run() {
            return true;
        }
    }

    /** The logout on a device without Play services, where initialize returns before building a client. */
    public static class LogoutWithoutPlayServices extends PPGoogleLogoutFragment {
        /**
         * An empty initialize builds no client, which leaves the logout with nothing to disconnect
         * or sign out.
         */
        @Override
        protected void initialize() {
        }
    }

    /**
     * Also takes the logout subclasses, which extend PPGoogleFragment. The returned shadow exposes
     * the result code and intent that the activity set.
     */
    private static ShadowActivity failConnection(Class<? extends PPGoogleFragment> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPActivity.class).putExtra("content", type.getName());
        PPActivity activity = Robolectric.buildActivity(PPActivity.class, intent).setup().get();
        ((PPGoogleFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .onConnectionFailed(new ConnectionResult(7));
        return shadowOf(activity);
    }

    @Test
    public void connectionFailureFailsTheBaseFragmentButNotTheLogout() {
        ShadowActivity base = failConnection(Waiting.class);
        assertEquals(Activity.RESULT_CANCELED, base.getResultCode());
        PPSnsException e = (PPSnsException) base.getResultIntent().getSerializableExtra("exception");
        // The message quotes error code 7 and a null error message, because the ConnectionResult
        // is built from the code alone.
        assertEquals("Google onConnectionFailed errorCode : 7, errorMessage null", e.getMessage());

        ShadowActivity logout = failConnection(WaitingLogout.class);
        assertEquals(Activity.RESULT_OK, logout.getResultCode());
        // The logout's OK result still carries an intent, just one without an "exception" extra.
        assertNull(logout.getResultIntent().getSerializableExtra("exception"));
    }

    @Test
    public void logoutWithoutPlayServicesHasNothingToSignOut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPActivity.class)
                .putExtra("content", LogoutWithoutPlayServices.class.getName());
        ShadowActivity logout = shadowOf(Robolectric.buildActivity(PPActivity.class, intent).setup().get());
        // With no client, running setup alone must finish the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, logout.getResultCode());
    }
}
