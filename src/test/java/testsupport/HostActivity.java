package testsupport;

import android.app.Activity;
import android.content.Intent;

import com.brareno.base.manager.PPCallbackManager;

/** The game's activity: it hands its activity results to PPCallbackManager. */
public class HostActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PPCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
