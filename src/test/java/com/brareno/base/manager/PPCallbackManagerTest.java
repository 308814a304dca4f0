/*
 * Checks that PPCallbackManager keys each registered callback by the request code that
 * registerCallback returns. On onActivityResult it calls onFail with the "exception" extra for a
 * cancelled result, or onSuccess with the "value" extra for an OK one. The same callback object is
 * registered twice to show that each registration gets its own code. Results are delivered in the
 * reverse order of registration, so routing must go by code.
 */
package com.brareno.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPCallbackManagerTest {

    @Test
    public void handsTheResultToTheCallbackOfItsRequestCodeOnce() {
        List<Object> heard = new ArrayList<>();
        PPCallback<Object> callback = new PPCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                heard.add(value);
            }

            @Override
            public void onFail(PPException e) {
                heard.add(e.getMessage());
            }
        };
        int paid = PPCallbackManager.registerCallback(callback);
        int declined = PPCallbackManager.registerCallback(callback);

        PPCallbackManager.onActivityResult(declined, Activity.RESULT_CANCELED,
                new Intent().putExtra("exception", new PPException("declined")));
        PPCallbackManager.onActivityResult(paid, Activity.RESULT_OK, new Intent().putExtra("value", "gold"));

        assertEquals(Arrays.asList("declined", "gold"), heard);
        // A false return for a code already answered shows that the first delivery removed its
        // entry, so one registration is answered at most once.
        assertFalse(PPCallbackManager.onActivityResult(paid, Activity.RESULT_OK, null));
    }
}
