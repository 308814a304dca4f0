package com.brareno.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPCallbackManager;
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

@RunWith(RobolectricTestRunner.class)
public class PPSnsGoogleTest {
    public static class Host extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            PPCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void logoutSignsTheAccountOutAndSucceedsWithNoneSignedInToo() {
        List<String> heard = new ArrayList<>();
        for (GoogleSignInAccount account : new GoogleSignInAccount[] {new GoogleSignInAccount(), null}) {
            GoogleSignIn.signedInAccount = account;
            Host host = Robolectric.buildActivity(Host.class).setup().get();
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
        assertEquals(Arrays.asList("success", "success"), heard);
    }
}
