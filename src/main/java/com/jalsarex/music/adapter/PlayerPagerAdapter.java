/*
 * Feeds a ViewPager with album-cover pages for a song list, repeating the list so paging seems
 * endless. instantiateItem maps a pager position onto a song by modulo, loads its cover over the
 * network and wires a tap on the cover's button to flipCover, which rotates the page and opens the
 * album dialog in PlayerActivity. currentView is shared between instantiateItem and the tap
 * handler and is exposed through getCurrentView.
 */
package com.jalsarex.music.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class PlayerPagerAdapter extends PagerAdapter {
    public PlayerActivity activity;
    public LayoutInflater inflater;
    private AsyncImageLoader imageLoader;
    private List<TMusic> musics;
    private View currentView;
    public PlayerPagerAdapter(PlayerActivity activity,List<TMusic> musics) {
        this.activity = activity;
        inflater= LayoutInflater.from(this.activity);
        imageLoader =new AsyncImageLoader(activity);
        this.musics=musics;
    }
    // the list is repeated so the pager can keep scrolling through it
    @Override
    public int getCount() {
        // With 3 songs this reports 300 pages; an empty list gives 0, so the pager never calls
        // instantiateItem, which divides by the size.
        return musics.size()*100;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself as its key, so an identity comparison
        // is enough.
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 songs, pager position 7 gives 7 % 3 = 1, the second song.
        final int pos = position % musics.size();
        final TMusic music=musics.get(pos);
        View view = View.inflate(container.getContext(), R.layout.item_first_chapter_n, null);
        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.chapter_item_layout);
        MyImageView image=(MyImageView)view.findViewById(R.id.chapter_name) ;
        try {
            imageLoader.showImageAsync(image,"https://www.musicsite.example/"+music.getMusicimg(),R.drawable.icon_music_noimg);
        }catch (OutOfMemoryError e){
            image.setImageResource(R.drawable.icon_music_noimg);
            e.printStackTrace();
        }
        // Holds the layout of whichever page was instantiated or tapped last.
        currentView=layout;
        ImageView imageView=(ImageView) view.findViewById(R.id.chapter_no);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipCover(layout,music.getMusicimg());
                currentView=layout;
            }
        });
        container.addView(view);
        return view;
    }
    public View getCurrentView(){
        return currentView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page that instantiateItem added and returned as this position's key.
        if (object != null && object instanceof View) {
            container.removeView((View) object);
        }
    }
    /*** 实现翻转效果*/
    public void flipCover(final View view, final String musicImg){
        // 实现XY轴动画
        view.setCameraDistance(15000 * activity.getResources().getDisplayMetrics().density);
        // Turns the view edge-on by rotating it from 0 to 90 degrees about the Y axis over 250 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotationY", 0,90).setDuration(250);
        ObjectAnimator objectAnimatorNext = ObjectAnimator.ofFloat(view, "scaleX",1.0f,1f).setDuration(80);
        ObjectAnimator objectAnimatorPre = ObjectAnimator.ofFloat(view, "scaleY", 1.0f,1f).setDuration(80);
        AnimatorSet animSet=new AnimatorSet();
        animSet.playTogether(objectAnimatorNext,objectAnimatorPre);
        // Order: the two 80 ms scale animators run together, and the rotation starts once they
        // finish.
        animSet.play(objectAnimator).after(objectAnimatorNext);
        animSet.start();
        // The listener is attached after start(), but the rotation begins only when the 80 ms
        // scale pair ends, so onAnimationStart still fires and opens the album dialog with the
        // cover path as the flip begins.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                activity.showAlbumDialog(musicImg);
            }
        });
    }
}
