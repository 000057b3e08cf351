package com.webframe.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reward to show in the reward dialog or video screen, built natively or parsed from a web
 * page's JSON, and sent to those screens under the "reward" extra.
 */
public class JsReward implements Parcelable {

    /** Reward id; sent back in JsEvent data so the caller can tell its rewards apart. */
    private String rid;

    private String title;

    private String summary;

    /** Balance text (may hold HTML). */
    private String money;

    /** Label of the double-reward button. */
    private String btnlabel;

    /** Ad slot of the dialog's banner ad. */
    private String adId;

    /** Ad slot of the reward video. */
    private String adVideoId;

    /** Whether the reward can be doubled by watching a video. */
    private boolean isDouble;

    /** 1 once the reward has been doubled. */
    private int state;

    public JsReward() {
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBtnlabel() {
        return btnlabel;
    }

    public void setBtnlabel(String btnlabel) {
        this.btnlabel = btnlabel;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdVideoId() {
        return adVideoId;
    }

    public void setAdVideoId(String adVideoId) {
        this.adVideoId = adVideoId;
    }

    public boolean isDouble() {
        return isDouble;
    }

    /**
     * Bean parsing takes the property name "double" from this setter, so a web page's
     * "double":true lands here.
     */
    public void setDouble(boolean aDouble) {
        isDouble = aDouble;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one.
        // A new field must go at the same position in both places, or every later field is read
        // shifted.
        dest.writeString(this.rid);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.money);
        dest.writeString(this.btnlabel);
        dest.writeString(this.adId);
        dest.writeString(this.adVideoId);
        // A boolean is written as a single byte: 1 for true, 0 for false.
        dest.writeByte(this.isDouble ? (byte) 1 : (byte) 0);
        dest.writeInt(this.state);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected JsReward(Parcel in) {
        this.rid = in.readString();
        this.title = in.readString();
        this.summary = in.readString();
        this.money = in.readString();
        this.btnlabel = in.readString();
        this.adId = in.readString();
        this.adVideoId = in.readString();
        // Any non-zero byte reads back as true.
        this.isDouble = in.readByte() != 0;
        this.state = in.readInt();
    }

    /**
     * Android finds the unmarshaller through a public static field with exactly this name, so it
     * must not be renamed.
     */
    public static final Creator<JsReward> CREATOR = new Creator<JsReward>() {
        @Override
        public JsReward createFromParcel(Parcel source) {
            return new JsReward(source);
        }

        @Override
        public JsReward[] newArray(int size) {
            return new JsReward[size];
        }
    };
}
