/*
 * Shows one image full screen and lets the user zoom it. The image URL comes in through the
 * arguments set by newInstance. The image loads asynchronously into a PhotoView and long presses
 * are consumed. A tap on the photo calls goBack, which injects a key event to leave the screen.
 */
package com.jalsarex.music.fragment.photo;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.utils.images.AsyncImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment {
    private String imageUrl;

    private PhotoView photoView;

    /**
     * Use this factory rather than the constructor. onCreate reads the url from the arguments
     * bundle, so a fragment without arguments fails there.
     */
    public static PhotoFragment newInstance(String url) {
        PhotoFragment fragment = new PhotoFragment();

        Bundle args = new Bundle();
        args.putString("url",url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUrl = getArguments().getString("url");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_img, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.photoview);
        // Returning true marks the long press as handled, so it goes no further.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                goBack();
            }
        });
        AsyncImageLoader task = new AsyncImageLoader(getActivity());
        // Shows icon_stub until the image at imageUrl has loaded.
        task.showImageAsync(getContext(), photoView, imageUrl, R.drawable.icon_stub);

        return rootView;
    }

    /**
     * 点击退出
     */
    public void goBack(){
        // Instrumentation.sendKeyDownUpSync may not be called on the main thread, so the key code
        // 4 down/up pair is sent from a new thread. Any exception is only logged.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(4);
                } catch (Exception e) {
                    Log.e("Exception when onBack", e.toString());
                }
            }
        }.start();
    }
}
