/*
 * Carries update data: a version code and name, a download URL, a content text and a force flag.
 * It can travel between components as a Parcelable. isNeedUpdate compares the version code with
 * the installed build's code to decide whether an update applies.
 */
package com.daltenor.trainmoney.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.daltenor.trainmoney.BuildConfig;

public class CAppUpdate implements Parcelable
{
    private int versionCode;

    private String versionName;

    private String versionUrl;

    private String versionContent;

    private boolean isForce;

    public int getVersionCode()
    {
        return versionCode;
    }

    /**
     * 是否需要升级, 根据返回的是否有效版本来判断
     */
    public boolean isNeedUpdate()
    {
        // True only for a strictly higher code, e.g. 12 against an installed 11; an equal code
        // gives false.
        return versionCode > BuildConfig.VERSION_CODE;
    }

    public boolean isForce()
    {
        return isForce;
    }

    public String getVersionContent()
    {
        return versionContent;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public String getVersionUrl()
    {
        return versionUrl;
    }

    public void setForce(boolean force)
    {
        isForce = force;
    }

    public void setVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }

    public void setVersionContent(String versionContent)
    {
        this.versionContent = versionContent;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }

    public void setVersionUrl(String versionUrl)
    {
        this.versionUrl = versionUrl;
    }

    public CAppUpdate()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the read order in CAppUpdate(Parcel); the boolean travels as one
        // byte, 1 for true and 0 for false.
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.versionUrl);
        dest.writeString(this.versionContent);
        dest.writeByte(this.isForce ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; any nonzero byte becomes true.
     */
    protected CAppUpdate(Parcel in)
    {
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.versionUrl = in.readString();
        this.versionContent = in.readString();
        this.isForce = in.readByte() != 0;
    }

    /**
     * Static factory that Parcelable requires, used to rebuild CAppUpdate from a Parcel or to make
     * typed arrays.
     */
    public static final Creator<CAppUpdate> CREATOR =new Creator<CAppUpdate>()
    {
        @Override
        public CAppUpdate createFromParcel(Parcel source)
        {
            return new CAppUpdate(source);
        }

        @Override
        public CAppUpdate[] newArray(int size)
        {
            return new CAppUpdate[size];
        }
    };
}
