/*
 * Describes one video as the server sends it. It has seven text fields with getters only, so the
 * values arrive through a reflective reader such as GsonUtil's Gson, which matches each field name
 * to a JSON key.
 */
package com.sollevik.dxmedication.bean;

/**
 * 视频
 */
public class Categorya {
    private String id;
    private String title;
    private String describe;
    private String time;
    /**
     * The count is kept as text, such as "12", so any arithmetic needs it parsed first.
     */
    private String clicknum;
    private String videourl;
    private String videoimgurl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getTime() {
        return time;
    }

    public String getClicknum() {
        return clicknum;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getVideoimgurl() {
        return videoimgurl;
    }
}
