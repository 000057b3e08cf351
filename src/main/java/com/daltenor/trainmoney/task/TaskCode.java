/*
 * Carries a numeric code, a progress number and an untyped payload, next to int code constants
 * grouped into 100, 200 and 300 families. All three fields can still be changed through setters
 * after construction.
 */
package com.daltenor.trainmoney.task;

public class TaskCode
{
    public final static int CODE_100 = 100;
    public final static int CODE_1001 = 1001;
    public final static int CODE_1002 = 1002;
    public final static int CODE_1003 = 1003;
    public final static int CODE_1004 = 1004;
    public final static int CODE_1005 = 1005;
    public final static int CODE_1006 = 1006;

    public final static int CODE_200 = 200;
    /**
     * Has the same value as CODE_200, so the two are indistinguishable at runtime and cannot both
     * be case labels in one switch; CODE_2004_B and CODE_2005_B likewise equal their plain
     * counterparts.
     */
    public final static int CODE_200_B = 200;
    public final static int CODE_2001 = 2001;
    public final static int CODE_2002 = 2002;
    public final static int CODE_2003 = 2003;
    public final static int CODE_2004 = 2004;
    public final static int CODE_2004_B = 2004;
    public final static int CODE_2005 = 2005;
    public final static int CODE_2005_B = 2005;

    public final static int CODE_300 = 300;
    public final static int CODE_3001 = 3001;

    private int code;
    private int progress;
    /**
     * Untyped, so a reader must cast it to whatever type the producer stored.
     */
    private Object payload;

    public TaskCode(int code, int progress, Object payload)
    {
        this.code = code;
        this.progress = progress;
        this.payload = payload;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public Object getPayload()
    {
        return payload;
    }

    public void setPayload(Object payload)
    {
        this.payload = payload;
    }
}
