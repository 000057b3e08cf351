package com.webframe.data;

/**
 * What a web page hands to share(type, data). The WeChat share only opens the share card screen,
 * which draws its card from the user's session, so no field of the page's data is read.
 */
public class JsShare {
}
