// Stand-in for Umeng share's UMShareConfig (com.umeng.socialize): sign-in options. The stand-in's sign-in asks no
// user, so whether to authorize again on each profile request changes nothing.
package com.umeng.socialize;

public class UMShareConfig {

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
