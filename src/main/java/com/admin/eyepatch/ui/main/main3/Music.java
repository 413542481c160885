/*
 * Holds one song's fields as public values that are set directly. The getters expose only title,
 * duration and path.
 */
package com.admin.eyepatch.ui.main.main3;

/**
 * 歌曲：一条媒体库里的音乐
 */
public class Music {
    public int id;
    public String title;
    public String display_name;
    public int duration;
    public long size;
    public String artist;
    public String path;

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
