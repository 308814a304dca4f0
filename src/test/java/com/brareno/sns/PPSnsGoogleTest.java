/*
 * Checks that PPSnsGoogle.logout clears GoogleSignIn.signedInAccount and succeeds both when an
 * account is signed in and when none is. The loop runs the same flow once for each case on a fresh
 * HostActivity, with Device.runForResult carrying the logout screen's result back. The shared
 * heard list must end with two successes.
 */
package com.brareno.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Device;
import testsupport.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class PPSnsGoogleTest {
    @Test
    public void logoutSignsTheAccountOutAndSucceedsWithNoneSignedInToo() {
        List<String> heard = new ArrayList<>();
        for (GoogleSignInAccount account : new GoogleSignInAccount[] {new GoogleSignInAccount(), null}) {
            // Sets the account the logout starts from. The null element covers the case where
            // nobody is signed in.
            GoogleSignIn.signedInAccount = account;
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            PPSnsGoogle.logout(host, new PPCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    heard.add("success");
                }

                @Override
                public void onFail(PPException e) {
                    heard.add(e.getMessage());
                }
            });
            Device.runForResult(host);
            assertNull(GoogleSignIn.signedInAccount);
        }
        // A failure would add its message instead of "success", so this confirms that both runs
        // succeeded, in order.
        assertEquals(Arrays.asList("success", "success"), heard);
    }
}
