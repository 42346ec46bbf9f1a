/*
 * Music player screen that inflates fact_player and binds its views: a gallery selector, transport
 * and mode buttons, time labels, a seek bar, a lyric view and a background image. Binding is the
 * only setup done here, with no listeners, data or playback wiring.
 */
package com.jalsarex.music.acitivtynew;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.PlayerPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.ui.LrcView;
import com.jalsarex.music.ui.xGallery.XGallery;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

/**音乐播放界面
 */
public class NewPlayerActivity extends BaseActivity {

    @Bind(R.id.music_selector)
    private XGallery musicSelector;
    @Bind(R.id.last_btn)
    private ImageButton lastButton;
    @Bind(R.id.play_btn)
    private ImageButton playButton;
    @Bind(R.id.next_btn)
    private ImageButton nextButton;
    @Bind(R.id.cycle_mode_btn)
    private ImageButton cycleModeButton;
    @Bind(R.id.menu_btn)
    private ImageButton menuButton;
    @Bind(R.id.playing_time)
    private TextView playingTimeText;
    @Bind(R.id.all_time)
    private TextView totalTimeText;
    @Bind(R.id.music_progress)
    private SeekBar progressBar3;
    @Bind(R.id.player_btns)
    private RelativeLayout playerButtonsLayout;
    @Bind(R.id.lyric_view)
    private LrcView lyricView;
    @Bind(R.id.bg_image)
    private ImageView backgroundImage;
    /**
     * Public, and not assigned anywhere in this class.
     */
    public PlayerPagerAdapter musicPlayer;

    @Override
    public int getLayoutId() {
        return R.layout.fact_player;
    }

    @Override
    public void initView(View view) {
        // The bound views keep the state the layout gives them, since nothing else is set up.
        ViewBinder.bind(this);
    }


}
