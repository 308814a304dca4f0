/*
 * Checks in Robolectric that PPActivity builds the fragment whose class name arrives in the
 * "content" extra, hands it the "bundle" extra as arguments and forwards results of activities it
 * starts to that fragment. setUp launches the activity with ShownFragment and a bundle holding
 * inAppId gold_100, then finds the fragment in android.R.id.content. Both tests read that shared
 * fragment.
 */
package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PPActivityTest {
    /**
     * Records only the request code it receives, so the result test can see whether and with what
     * code the activity forwarded a result.
     */
    public static class ShownFragment extends Fragment {
        int resultRequestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            resultRequestCode = requestCode;
        }
    }

    private PPActivity activity;
    private ShownFragment fragment;

    @Before
    public void setUp() {
        Bundle bundle = new Bundle();
        bundle.putString("inAppId", "gold_100");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPActivity.class)
                .putExtra("content", ShownFragment.class.getName())
                .putExtra("bundle", bundle);
        activity = Robolectric.buildActivity(PPActivity.class, intent).setup().get();
        // The cast fails if the activity placed any fragment other than the ShownFragment named in
        // the intent.
        fragment = (ShownFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsTheNamedFragmentWithTheGivenArguments() {
        assertEquals("gold_100", fragment.getArguments().getString("inAppId"));
        assertEquals(true, fragment.isResumed());
    }

    @Test
    public void handsTheResultOfWhatItStartedToTheFragment() {
        Intent buyScreen = new Intent("buy");
        // The activity starts the screen, not the fragment, so the assertion checks that a result
        // for request code 10000 is still forwarded to the fragment with that same code.
        activity.startActivityForResult(buyScreen, 10000);
        shadowOf(activity).receiveResult(buyScreen, Activity.RESULT_OK, new Intent());
        assertEquals(10000, fragment.resultRequestCode);
    }
}
