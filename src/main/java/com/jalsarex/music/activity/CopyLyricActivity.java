/*
 * Lets the user pick lines of a lyric file and copy them to the clipboard. initView opens the file
 * at the path in the "Lyric_url" extra. A worker thread parses it line by line into lyricInfo, and
 * the adapter is then set on the UI thread. On copy, the text of each line whose index is in
 * selectedLines is joined with newlines in lyric order and placed on the clipboard. selectedLines
 * is public, and nothing in this class adds to it.
 */
package com.jalsarex.music.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.adapter.LyricCopyAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.entity.LineInfo;
import com.jalsarex.music.utils.lyric.LyricInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CopyLyricActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton backButton, shareButton;
    private Button leftButton, rightButton, copyButton;
    private TextView titleView, subtitleView;
    private ListView lyricList;
    private LyricInfo lyricInfo;
    /**
     * Indexes into lyricInfo.getLines(). It is reset to a new empty list each time parsing
     * finishes.
     */
    public List<Integer> selectedLines = new ArrayList<Integer>();
    @Override
    public int getLayoutId() {
        return R.layout.fact_copy_lyric;
    }

    @Override
    public void initView(View parentView) {
        backButton = (ImageButton) parentView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) parentView.findViewById(R.id.user_name);
        titleView.setText("复制歌词");
        shareButton = (ImageButton) parentView.findViewById(R.id.btn_common);
        shareButton.setVisibility(View.GONE);
        copyButton = (Button) parentView.findViewById(R.id.btn_send);
        copyButton.setText("复制");
        copyButton.setTextColor(Color.parseColor("#000000"));
        copyButton.setVisibility(View.VISIBLE);
        copyButton.setOnClickListener(this);
        lyricList = (ListView) parentView.findViewById(R.id.lyric_list);
        // Loading starts only when a file exists at the path. Otherwise lyricInfo stays null and
        // the list has no adapter.
        File lyric = new File(getIntent().getStringExtra("Lyric_url"));
        if(lyric.exists())
            loadLyricFile(lyric);

    }
    public void loadLyricFile(File file) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            loadLyricStream(stream);
        } catch(FileNotFoundException ex) {
            // A missing file is only logged, and nothing is loaded.
            ex.printStackTrace();
        }
    }
    public void loadLyricStream(final InputStream stream) {
        if(stream != null) {
            // The file is read on a separate worker thread. parseLyric then sets the list adapter
            // on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run () {
                    parseLyric(stream);
                }
            }).start();
        } else {
            // A null stream clears lyricInfo, so the copy button does nothing.
            lyricInfo = null;
        }
    }
    /**
     * A fresh LyricInfo drops any earlier parse, and bytes are decoded as UTF-8. If an IOException
     * occurs, the lines read so far are kept and the adapter is still set.
     */
    private void parseLyric(InputStream stream){
        try {
            BufferedInputStream e = new BufferedInputStream(stream);
            BufferedReader br = new BufferedReader(new InputStreamReader(e, "UTF-8"));
            lyricInfo = new LyricInfo();
            String lyricInfoTxt;
            while((lyricInfoTxt=br.readLine()) != null) {
                parseLyricLine(lyricInfoTxt);
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        selectedLines = new ArrayList<Integer>();
        // The adapter is built on the worker thread. Only setAdapter is posted to the UI thread.
        final LyricCopyAdapter lyricAdapter = new LyricCopyAdapter(CopyLyricActivity.this, lyricInfo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lyricList.setAdapter(lyricAdapter);
            }
        });
    }
    /**
     * index is the position of the last "]". Tag lines keep the trimmed text between the tag and
     * that bracket, so "[ti: Song ]" gives "Song". Timed lines must have that bracket at position
     * 9 and more than 10 characters after trimming. A line with several time tags, such as
     * "[00:01.00][00:05.00]text", has its last "]" at 19 and is skipped, as is any line that
     * matches nothing.
     */
    private void parseLyricLine(String line) {
        int index = line.lastIndexOf("]");
        String content;
        if(line != null && line.startsWith("[offset:")) {
            // A non-numeric offset or a missing "]" leaves the offset unset.
            try {
                content = line.substring(8, index).trim();
                long timestamp = Long.parseLong(content);
                lyricInfo.setOffset(timestamp);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if(line != null && line.startsWith("[ti:")) {
            content = line.substring(4, index).trim();
            lyricInfo.setTitle(content);
        } else if(line != null && line.startsWith("[ar:")) {
            content = line.substring(4, index).trim();
            lyricInfo.setArtist(content);
        } else if(line != null && line.startsWith("[al:")) {
            content = line.substring(4, index).trim();
            lyricInfo.setAlbum(content);
        } else if(line != null && line.startsWith("[by:")) {
            // the "[by:" tag is ignored
        } else if(line != null && index == 9 && line.trim().length() > 10) {
            LineInfo num = new LineInfo();
            num.setContent(line.substring(10, line.length()));
            num.setStartby(parseTimestamp(line.substring(0, 10)));
            lyricInfo.getLines().add(num);
        }

    }
    /**
     * Expects the fixed "[mm:ss.xx]" layout. For "[01:02.50]", minute 1 and second 2 give 62000,
     * and the two digits after the dot add 50, returning 62050. Non-digits throw
     * NumberFormatException.
     */
    private long parseTimestamp(String timestamp){
        long minute = Long.parseLong(timestamp.substring(1, 3));
        long second = Long.parseLong(timestamp.substring(4, 6));
        long millisecond = Long.parseLong(timestamp.substring(7, 9));
        millisecond += minute * 60 * 1000 + second * 1000;
        return millisecond;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_btn:
                finish();
                break;
            case R.id.btn_send:
                // With no lyric file, or before its reading has begun, there is nothing to copy.
                if (lyricInfo == null) {
                    break;
                }
                SpannableStringBuilder style = new SpannableStringBuilder();
                int size = lyricInfo.getLines().size();
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < selectedLines.size(); j++) {
                        if (i == selectedLines.get(j)) {
                            String text = lyricInfo.getLines().get(i).getContent();
                            SpannableString str1 = new SpannableString(text + "\n");
                            str1.setSpan(null,0,str1.length() , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            style.append(str1);
                        }

                    }
                }
                // Above HONEYCOMB the content ClipboardManager receives a ClipData labelled
                // "lyric_txt". Otherwise the older text ClipboardManager is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("lyric_txt", style.toString());
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(style.toString());
                }
                // An empty selection copies an empty string and still shows the toast.
                Utils.showToast("复制成功", CopyLyricActivity.this);
                break;
            default:break;
        }
    }
}
