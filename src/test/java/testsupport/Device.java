package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.PlayBilling;

/**
 * Plays the device's part for an activity that the SDK starts for a result: runs it until it
 * finishes and hands its result back to the activity that started it. With the Play Store
 * installed, the billing stand-in answers the buy screen that the activity starts.
 */
public final class Device {
    private static PlayBilling playBilling;

    private Device() {
    }

    /** Installs the Play Store: the SDK binds its billing service, which is this stand-in. */
    public static void installPlayStore(PlayBilling billing) {
        playBilling = billing;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayBilling.BIND_ACTION).setPackage(PlayBilling.PACKAGE),
                new ComponentName(PlayBilling.PACKAGE, PlayBilling.class.getName()), billing);
    }

    /**
     * Runs the activity that caller last started for a result, waiting for the start; returns it
     * once it has finished.
     */
    public static Activity runForResult(Activity caller) {
        Async.await(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity activity = launch(started.intent);
        Async.await(() -> {
            answerBuyScreen(activity);
            return activity.isFinishing();
        });
        shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** Once the activity has started the Play Store's buy screen, hands it the billing stand-in's answer. */
    private static void answerBuyScreen(Activity activity) {
        ShadowActivity.IntentForResult buyScreen = shadowOf(activity).peekNextStartedActivityForResult();
        if (buyScreen == null || !PlayBilling.ACTION_BUY.equals(buyScreen.intent.getAction())) {
            return;
        }
        shadowOf(activity).getNextStartedActivityForResult();
        Instrumentation.ActivityResult answer = playBilling.answerBuyScreen(buyScreen.intent);
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                answer.getResultCode(), answer.getResultData());
    }

    private static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
