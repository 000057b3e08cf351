/*
 * Describes how a web page should be shown, using a title, a URL and three string flags for
 * fullscreen, exit and theme. It can travel in an Intent as a Parcelable. The flag getters turn
 * null or empty into "0", so callers see "0" or whatever string was set. The FULLSCREEN, EXIT and
 * LIGHT constants supply the "1" value.
 */
package com.daltenor.trainmoney.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CWebParam implements Parcelable
{
    /**
     * All three constants hold "1" and differ only in name.
     */
    public final static String FULLSCREEN = "1";

    public final static String EXIT = "1";

    public final static String LIGHT = "1";

    public CWebParam()
    {
    }

    //标题
    private String title;

    //全屏
    private String fullscreen;

    //退出
    private String exit;

    //白天模式
    private String theme;

    //网址
    private String url;

    public String getExit()
    {
        // TextUtils.isEmpty is true for both null and "", so either one reads as "0";
        // getFullscreen and getTheme follow the same rule.
        if (TextUtils.isEmpty(exit)) {
            return "0";
        }

        return exit;
    }

    public String getFullscreen()
    {
        if (TextUtils.isEmpty(fullscreen)) {
            return "0";
        }
        return fullscreen;
    }

    public String getTheme()
    {
        if (TextUtils.isEmpty(theme)) {
            return "0";
        }
        return theme;
    }

    public String getTitle()
    {
        // Unlike the flag getters, getTitle and getUrl return the field as stored, null included.
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setExit(String exit)
    {
        this.exit = exit;
    }

    public void setFullscreen(String fullscreen)
    {
        this.fullscreen = fullscreen;
    }

    public void setTheme(String theme)
    {
        this.theme = theme;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Parcel order is fullscreen, exit, theme, url, title, which differs from the
        // constructor's argument order; CWebParam(Parcel) must read in this same sequence. Raw
        // fields are written, so null stays null, and the "0" default comes only from the getters.
        dest.writeString(this.fullscreen);
        dest.writeString(this.exit);
        dest.writeString(this.theme);
        dest.writeString(this.url);
        dest.writeString(this.title);
    }

    /**
     * Stores each argument as given, with no default applied; an empty title passed here, for
     * example, is returned by getTitle as an empty string.
     */
    public CWebParam(String title, String fullscreen, String exit, String theme, String url)
    {
        this.title = title;
        this.fullscreen = fullscreen;
        this.exit = exit;
        this.theme = theme;
        this.url = url;
    }

    protected CWebParam(Parcel in)
    {
        this.fullscreen = in.readString();
        this.exit = in.readString();
        this.theme = in.readString();
        this.url = in.readString();
        this.title = in.readString();
    }

    public static final Creator<CWebParam> CREATOR =new Creator<CWebParam>()
    {
        @Override
        public CWebParam createFromParcel(Parcel source)
        {
            return new CWebParam(source);
        }

        @Override
        public CWebParam[] newArray(int size)
        {
            return new CWebParam[size];
        }
    };
}
