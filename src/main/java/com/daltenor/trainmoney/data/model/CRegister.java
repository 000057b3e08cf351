/*
 * Holds a user's registration data and passes it between components as a Parcelable. The data
 * covers an id, a name, a URL string, a code, gold and vty totals, an exchange value and the
 * booleans isNew, isWeixin and isTel. getExchange substitutes 10000 whenever the stored exchange
 * is zero or negative. reset clears the new flag and both totals but keeps the identifying fields.
 */
package com.daltenor.trainmoney.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CRegister implements Parcelable
{
    private int userid;

    private String userName;

    private String userUrl;

    /**
     * Cleared by reset, together with userGoldCoin and userVtySum.
     */
    private boolean isNew;

    private String userCode;

    private int userGoldCoin;

    private int userVtySum;

    //比例
    private int exchange;

    private boolean isWeixin;

    private boolean isTel;

    public boolean isWeixin()
    {
        return isWeixin;
    }

    public void setWeixin(boolean weixin)
    {
        isWeixin = weixin;
    }

    public boolean isTel()
    {
        return isTel;
    }

    public void setTel(boolean tel)
    {
        isTel = tel;
    }

    public int getExchange()
    {
        // Zero or negative counts as unset here: 0 and -5 both read as 10000, while 500 reads as
        // 500. writeToParcel sends the raw value, so the substitution is applied again after
        // unparcelling.
        if (exchange <=0){
            return  10000;
        } else {
            return exchange;
        }
    }

    public void setExchange(int exchange)
    {
        this.exchange = exchange;
    }

    public void reset()
    {
        // Only these three fields change; userid, userName, userUrl, userCode, exchange, isWeixin
        // and isTel keep their values.
        isNew = false;
        userGoldCoin = 0;
        userVtySum = 0;
    }

    public String getUserCode()
    {
        return userCode;
    }

    public void setUserCode(String userCode)
    {
        this.userCode = userCode;
    }

    public int getUserGoldCoin()
    {
        return userGoldCoin;
    }

    public void setUserGoldCoin(int userGoldCoin)
    {
        this.userGoldCoin = userGoldCoin;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserUrl()
    {
        return userUrl;
    }

    public void setUserUrl(String userUrl)
    {
        this.userUrl = userUrl;
    }

    public int getUserVtySum()
    {
        return userVtySum;
    }

    public void setUserVtySum(int userVtySum)
    {
        this.userVtySum = userVtySum;
    }

    public int getUserid()
    {
        return userid;
    }

    public void setUserid(int userid)
    {
        this.userid = userid;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public void setNew(boolean aNew)
    {
        isNew = aNew;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order must match CRegister(Parcel) exactly; booleans go out as single bytes, and
        // exchange is written raw, not through getExchange.
        dest.writeInt(this.userid);
        dest.writeString(this.userName);
        dest.writeString(this.userUrl);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeString(this.userCode);
        dest.writeInt(this.userGoldCoin);
        dest.writeInt(this.userVtySum);
        dest.writeInt(this.exchange);
        dest.writeByte(this.isWeixin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTel ? (byte) 1 : (byte) 0);
    }

    public CRegister()
    {
    }

    protected CRegister(Parcel in)
    {
        // Reads in writeToParcel's order; reading in any other order would shift every later
        // field.
        this.userid = in.readInt();
        this.userName = in.readString();
        this.userUrl = in.readString();
        this.isNew = in.readByte() != 0;
        this.userCode = in.readString();
        this.userGoldCoin = in.readInt();
        this.userVtySum = in.readInt();
        this.exchange = in.readInt();
        this.isWeixin = in.readByte() != 0;
        this.isTel = in.readByte() != 0;
    }

    /**
     * Static factory that Parcelable requires, used to rebuild CRegister from a Parcel or to make
     * typed arrays.
     */
    public static final Creator<CRegister> CREATOR =new Creator<CRegister>()
    {
        @Override
        public CRegister createFromParcel(Parcel source)
        {
            return new CRegister(source);
        }

        @Override
        public CRegister[] newArray(int size)
        {
            return new CRegister[size];
        }
    };
}
