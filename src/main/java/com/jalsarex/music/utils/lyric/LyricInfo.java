/*
 * Holds one song's lyric tags and its lines; the setters store the tag values and getLines exposes
 * the line list.
 */
package com.jalsarex.music.utils.lyric;

import com.jalsarex.music.entity.LineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一首歌的歌词：[ti:]、[ar:]、[al:]、[offset:] 标签与按时间排列的各行
 */
public class LyricInfo {
    private String title;
    private String artist;
    private String album;
    private long offset;
    /**
     * getLines returns this same mutable list, so a parser fills it in place and the object never
     * copies it.
     */
    private final List<LineInfo> lines = new ArrayList<LineInfo>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public List<LineInfo> getLines() {
        return lines;
    }
}
