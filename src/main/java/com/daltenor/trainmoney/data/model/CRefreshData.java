/*
 * Groups several coin-related values into one object: a single GoldCoin, a list of RandomCoins, a
 * VtyData, a gold total and an exchange value. The nested classes are plain holders with getters
 * and setters and no logic. Nothing here checks ranges, so unset references stay null and unset
 * numbers stay 0.
 */
package com.daltenor.trainmoney.data.model;

import java.util.List;

public class CRefreshData
{
    /**
     * Single GoldCoin entry; null until setGoldData is called.
     */
    private GoldCoin goldData;

    /**
     * List of RandomCoins entries; getThreeData returns this same list object, so changes made
     * through it affect this instance.
     */
    private List<RandomCoins> threeData;

    /**
     * VtyData holder; null until setVtyData is called.
     */
    private VtyData vtyData;

    //当日的用户累计金币
    private int userGoldSum;

    /**
     * Returned exactly as stored, unlike CRegister.getExchange, so an unset value reads as 0.
     */
    private int exchange;

    public int getExchange()
    {
        return exchange;
    }

    public void setExchange(int exchange)
    {
        this.exchange = exchange;
    }

    /**
     * Holder for one coin entry; its four fields are read and written only through the accessors
     * below.
     */
    public static class GoldCoin
    {
        //对应第几个数字
        private int whatNumber;

        //是否被点击
        private boolean isClick;

        //随机金币
        private int vtyNum;

        //随机文字
        private String tps;

        public String getTps()
        {
            return tps;
        }

        public void setTps(String tps)
        {
            this.tps = tps;
        }

        public int getVtyNum()
        {
            return vtyNum;
        }

        public void setVtyNum(int vtyNum)
        {
            this.vtyNum = vtyNum;
        }

        public int getWhatNumber()
        {
            return whatNumber;
        }

        public void setWhatNumber(int whatNumber)
        {
            this.whatNumber = whatNumber;
        }

        public boolean isClick()
        {
            return isClick;
        }

        public void setClick(boolean click)
        {
            isClick = click;
        }
    }

    /**
     * One entry in the threeData list, holding a gold amount, a type code, an optional type name
     * and a received flag.
     */
    public static class RandomCoins
    {
        /**
         * The no-argument form leaves every field at its default: 0, null or false.
         */
        public RandomCoins()
        {
        }

        /**
         * Leaves received false and typeName null; new RandomCoins(50, 1), for example, is an
         * unreceived entry of type 1 with 50 gold.
         */
        public RandomCoins(int userGold,int type)
        {
            this.userGold = userGold;
            this.type = type;
        }

        /**
         * Same as the two-argument form, but also sets received.
         */
        public RandomCoins(int userGold,int type,boolean received)
        {
            this.userGold = userGold;
            this.type = type;
            this.received = received;
        }

        private int userGold;

        /**
         * No constructor sets this; only setTypeName fills it.
         */
        private String typeName;

        private int type;

        private boolean received;

        public boolean isReceived()
        {
            return received;
        }

        public void setReceived(boolean received)
        {
            this.received = received;
        }

        public int getUserGold()
        {
            return userGold;
        }

        public void setUserGold(int userGold)
        {
            this.userGold = userGold;
        }

        public String getTypeName()
        {
            return typeName;
        }

        public void setTypeName(String typeName)
        {
            this.typeName = typeName;
        }

        public int getType()
        {
            return type;
        }

        public void setType(int type)
        {
            this.type = type;
        }
    }

    /**
     * Holds the three values noted on its fields, all plain ints that default to 0.
     */
    public static class VtyData
    {
        //用户转金比例(格式：多少vty兑换多少金币)
        private int vtyToGold;

        //每次Vty起拍金额
        private int gthd;

        //vty数量
        private int userVtyNum;

        public int getGthd()
        {
            return gthd;
        }

        public void setGthd(int gthd)
        {
            this.gthd = gthd;
        }

        public int getUserVtyNum()
        {
            return userVtyNum;
        }

        public void setUserVtyNum(int userVtyNum)
        {
            this.userVtyNum = userVtyNum;
        }

        public int getVtyToGold()
        {
            return vtyToGold;
        }

        public void setVtyToGold(int vtyToGold)
        {
            this.vtyToGold = vtyToGold;
        }
    }

    public GoldCoin getGoldData()
    {
        return goldData;
    }

    public void setGoldData(GoldCoin goldData)
    {
        this.goldData = goldData;
    }

    public List<RandomCoins> getThreeData()
    {
        return threeData;
    }

    public void setThreeData(List<RandomCoins> threeData)
    {
        this.threeData = threeData;
    }

    public int getUserGoldSum()
    {
        return userGoldSum;
    }

    public VtyData getVtyData()
    {
        return vtyData;
    }

    public void setVtyData(VtyData vtyData)
    {
        this.vtyData = vtyData;
    }

    public void setUserGoldSum(int userGoldSum)
    {
        this.userGoldSum = userGoldSum;
    }
}
