/*
 * Test helpers around one backend per JVM. backend() prepares it and waitFor drives the main
 * looper until a condition holds. login, registerSongs and connectPlayer build on those two. The
 * static backend field is shared by all helpers; once it exists, waitFor checks conditions through
 * it.
 */
package com.jalsarex.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.AppManager;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.service.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/** The host's part in tests: one backend stand-in per JVM, and waiting while the main looper runs. */
public final class Host {
    /** How long every stored song plays. */
    public static final int SONG_DURATION = 200000;
    /**
     * Created on the first backend() call and reused, only reset, for the rest of the JVM.
     */
    private static Backend backend;

    private Host() {
    }

    /**
     * The running backend stand-in, its data reloaded from data.json for each test. Each test is a
     * new start of the app, so the activities an earlier test left in AppManager's static stack go.
     */
    public static synchronized Backend backend() throws Exception {
        // Finishing first means screens left by an earlier test do not see the reset data.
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
        // GONE and INVISIBLE views hide their whole subtree. An EditText is a TextView, so typed
        // input appears too.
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

    /**
     * Runs the main looper until the condition holds, for at most the given milliseconds. The
     * condition is checked through Backend.read, since it may read the stand-in's data while it
     * serves.
     */
    public static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idles before the first check, so a condition met by pending messages returns at
            // once.
            shadowOf(Looper.getMainLooper()).idle();
            // Before backend() has run there is no backend, and the condition is called directly.
            if (Boolean.TRUE.equals(backend == null ? condition.call() : backend.read(condition))) {
                return true;
            }
            // The deadline is checked after the condition, so there is always at least one check;
            // a timeout returns false instead of throwing.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            // Advances Robolectric's clock as well as real time, so delayed main-looper messages
            // come due while background threads work.
            SystemClock.sleep(20);
        }
    }

    /** Logs a stored user in through the login screen, as a user does; returns once the screen closes. */
    public static void login(String phone, String password) throws Exception {
        final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.log_in).performClick();
        // Closing is taken as success. A timeout after 10 seconds fails the test.
        if (!waitFor(10000, login::isFinishing)) {
            throw new AssertionError("login screen did not close");
        }
    }

    /** Registers every stored song's addresses on the media host the player builds its URLs for. */
    public static void registerSongs(Backend b) throws Exception {
        // The song list is read through b.read like every other backend access.
        for (Object o : b.read(() -> b.list("songs"))) {
            JSONObject s = (JSONObject) o;
            for (String key : new String[]{"songUrl", "songUrlMp3"}) {
                // Each song registers both its songUrl and songUrlMp3 addresses, with a 200-second
                // duration and no preparation delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://music.example/" + s.getString(key)),
                        new ShadowMediaPlayer.MediaInfo(SONG_DURATION, 0));
            }
        }
    }

    /** The application object, with PlayerService bound through its own connectPlayer(). */
    public static JalsarexApplication connectPlayer() {
        JalsarexApplication app = (JalsarexApplication) RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // The binder is registered before initialize(), so the app's bindService gets this
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        app.initialize();
        // Idling delivers the connection callback before the app is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }
}
