// Stand-in for the MSA identifier SDK's JLibrary (com.bun.miitmdid.core): the real one loads the SDK's native code;
// the stand-in has none to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
