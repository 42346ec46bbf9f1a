/*
 * Picks lossless quality in ToneQualityActivity, which stores "correctly" under quality_type. It
 * then fakes an active, connected mobile network through the ConnectivityManager shadow and plays
 * an album. Playback must pause and start NotWifiDialog. Pressing its OK button resumes playback,
 * stores "opened" under WARN_OPEND and finishes the dialog.
 */
package com.jalsarex.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.ToneQualityActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.widget.NotWifiDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** choosing lossless quality, then playing on mobile data pauses and warns; "OK" goes on playing and stops the warning. */
@RunWith(RobolectricTestRunner.class)
public class QualityTest {

    @Test
    public void losslessOnMobileDataWarnsOnceAndGoesOnAfterOk() throws Exception {
        Host.registerSongs(Host.backend());
        final JalsarexApplication app = Host.connectPlayer();
        ToneQualityActivity quality = Robolectric.buildActivity(ToneQualityActivity.class).setup().get();
        quality.findViewById(R.id.tone_correctly).performClick();
        assertEquals(View.VISIBLE, quality.findViewById(R.id.tone_quality_correctly).getVisibility());
        assertEquals("correctly", app.getPreference("quality_type"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected TYPE_MOBILE one, so the player sees mobile
        // data and no Wi-Fi when the album starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        final NewAlbumActivity album = Songs.playAlbum();
        // A one-element array lets the lambda store the intent it found, because a lambda may
        // capture only effectively final locals; the wait ends at the first started activity.
        final Intent[] warned = new Intent[1];
        assertTrue(Host.waitFor(10000, () -> (warned[0] = shadowOf(album).getNextStartedActivity()) != null));
        assertEquals(NotWifiDialog.class.getName(), warned[0].getComponent().getClassName());
        assertFalse(JalsarexApplication.playerBinder.isPlaying());

        // NotWifiDialog is an activity, so it is built from the captured intent like any other
        // screen.
        NotWifiDialog dialog = Robolectric.buildActivity(NotWifiDialog.class, warned[0]).setup().get();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(JalsarexApplication.playerBinder.isPlaying());
        assertEquals("opened", app.getPreference("WARN_OPEND"));
        assertTrue(dialog.isFinishing());
    }
}
