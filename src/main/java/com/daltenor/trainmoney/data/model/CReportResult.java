/*
 * Plain holder for a result made of a CRefreshData bundle, a gold amount, a gold total and an
 * exchange value, with only getters and setters.
 */
package com.daltenor.trainmoney.data.model;

public class CReportResult
{
    //所有和金币相关的数据
    private CRefreshData data;

    //用户本次领取金币
    private int userGold;

    //用户当日总金币
    private int userGoldSum;

    //金币兑换比例
    private int exchange;

    /**
     * Returned as stored, so an unset value reads 0; no 10000 default is applied here as in
     * CRegister.
     */
    public int getExchange()
    {
        return exchange;
    }

    public void setExchange(int exchange)
    {
        this.exchange = exchange;
    }

    public CRefreshData getData()
    {
        return data;
    }

    public void setData(CRefreshData data)
    {
        this.data = data;
    }

    public int getUserGold()
    {
        return userGold;
    }

    public void setUserGold(int userGold)
    {
        this.userGold = userGold;
    }

    public int getUserGoldSum()
    {
        return userGoldSum;
    }

    public void setUserGoldSum(int userGoldSum)
    {
        this.userGoldSum = userGoldSum;
    }
}
