package com.daltenor.trainmoney.data.model;

/**
 * Holds a single flag, read through isAdSwitch and written through setAdSwitch.
 */
public class CAppConfig
{
    private boolean isAdSwitch;

    public boolean isAdSwitch()
    {
        return isAdSwitch;
    }

    public void setAdSwitch(boolean adSwitch)
    {
        isAdSwitch = adSwitch;
    }
}
