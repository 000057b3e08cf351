/*
 * Holds seven string fields, uid, openid, unionid, name, gender, iconurl and access_token, and
 * passes them between components as a Parcelable. unionid has no getter or setter. It is filled
 * only by the seven-argument constructor or from a Parcel, and read back only by writeToParcel. No
 * field is checked for null or empty values anywhere in the class.
 */
package com.daltenor.trainmoney.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CWeiXin implements Parcelable
{
    //基础数据
    private String uid;

    //下面得接口需要用的数据
    private String openid;

    //下面得接口需要用的数据
    private String unionid;

    //昵称
    private String name;

    //性别
    private String gender;

    //头像
    private String iconurl;

    //access_token
    private String access_token;

    /**
     * Stores each argument as given, in declaration order; nothing is validated.
     */
    public CWeiXin(String uid, String openid, String unionid, String name, String gender, String iconurl, String access_token)
    {
        this.uid = uid;
        this.openid = openid;
        this.unionid = unionid;
        this.name = name;
        this.gender = gender;
        this.iconurl = iconurl;
        this.access_token = access_token;
    }

    public String getAccess_token()
    {
        return access_token;
    }

    public String getGender()
    {
        return gender;
    }

    public String getIconurl()
    {
        return iconurl;
    }

    public String getName()
    {
        return name;
    }

    public String getOpenid()
    {
        return openid;
    }

    public String getUid()
    {
        return uid;
    }

    public void setAccess_token(String access_token)
    {
        this.access_token = access_token;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public void setIconurl(String iconurl)
    {
        this.iconurl = iconurl;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOpenid(String openid)
    {
        this.openid = openid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order follows the field declarations and must match CWeiXin(Parcel); unionid is
        // included even though no accessor exposes it.
        dest.writeString(this.uid);
        dest.writeString(this.openid);
        dest.writeString(this.unionid);
        dest.writeString(this.name);
        dest.writeString(this.gender);
        dest.writeString(this.iconurl);
        dest.writeString(this.access_token);
    }

    /**
     * The no-argument form leaves all seven fields null.
     */
    public CWeiXin()
    {
    }

    protected CWeiXin(Parcel in)
    {
        // Reads the seven strings back in the order writeToParcel wrote them.
        this.uid = in.readString();
        this.openid = in.readString();
        this.unionid = in.readString();
        this.name = in.readString();
        this.gender = in.readString();
        this.iconurl = in.readString();
        this.access_token = in.readString();
    }

    /**
     * Static factory that Parcelable requires, used to rebuild CWeiXin from a Parcel or to make
     * typed arrays.
     */
    public static final Creator<CWeiXin> CREATOR =new Creator<CWeiXin>()
    {
        @Override
        public CWeiXin createFromParcel(Parcel source)
        {
            return new CWeiXin(source);
        }

        @Override
        public CWeiXin[] newArray(int size)
        {
            return new CWeiXin[size];
        }
    };
}
