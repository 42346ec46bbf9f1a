package com.jalsarex.music;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.AppManager;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The host's part in tests: one backend stand-in per JVM, and waiting while the main looper runs. */
public final class Host {
    private static Backend backend;

    private Host() {
    }

    /**
     * The running backend stand-in, its data reloaded from data.json for each test. Each test is a
     * new start of the app, so the activities an earlier test left in AppManager's static stack go.
     */
    public static synchronized Backend backend() throws Exception {
        AppManager.getInstance().finishAllActivities();
        if (backend == null) {
            backend = Backend.start();
        } else {
            backend.reset();
        }
        return backend;
    }

    /** The texts a user sees in a view tree, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds, for at most the given milliseconds. */
    public static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            SystemClock.sleep(20);
        }
    }

    /** Logs a stored user in through the login screen, as a user does; returns once the screen closes. */
    public static void login(String phone, String password) throws Exception {
        final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.log_in).performClick();
        if (!waitFor(10000, login::isFinishing)) {
            throw new AssertionError("login screen did not close");
        }
    }
}
