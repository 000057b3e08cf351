package com.webframe.data;

/**
 * EventBus message between the native screens and the web pages. event picks the kind; for
 * EVT_CALLBACK, param says what finished and data carries its text (a reward's rid, for example).
 */
public class JsEvent {

    /** A native step finished; the page receives it through onEventResult(param, data). */
    public static final int EVT_CALLBACK = 1;
    /** The page should reload its data (onRefresh). */
    public static final int EVT_REFRESH = 2;

    /** WeChat was bound. */
    public static final int EVT_WX = 101;
    /** A reward dialog was shown. */
    public static final int EVT_REWARD = 102;
    /** The reward was doubled after a video. */
    public static final int EVT_REWARD_DOUBLE = 103;
    /** A reward video was watched to the end. */
    public static final int EVT_REWARD_VIDEO = 104;
    /** An invite code was submitted. */
    public static final int EVT_INVITE = 105;
    /** The sign-in reminder was set. */
    public static final int EVT_REMIND = 106;

    private int event;

    private int param;

    /**
     * May be null; nothing here checks it.
     */
    private String data;

    /**
     * The fields are set only here and there are no setters, so a posted event cannot change under
     * its subscribers.
     */
    public JsEvent(int event, int param, String data) {
        this.event = event;
        this.param = param;
        this.data = data;
    }

    public int getEvent() {
        return event;
    }

    public int getParam() {
        return param;
    }

    public String getData() {
        return data;
    }
}
