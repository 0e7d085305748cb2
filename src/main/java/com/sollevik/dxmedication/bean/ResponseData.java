/*
 * Mirrors the reply envelope: a result code, a message and an optional value holding the video
 * list, with field names matching the JSON keys.
 */
package com.sollevik.dxmedication.bean;

import java.util.ArrayList;

/**
 * 服务器返回的数据
 */
public class ResponseData {
    private String resultcode;
    private String resultmsg;
    /**
     * This stays null when the reply has no "resultvalue" key.
     */
    private Resultvalue resultvalue;

    public String getResultcode() {
        return resultcode;
    }

    public String getResultmsg() {
        return resultmsg;
    }

    public Resultvalue getResultvalue() {
        return resultvalue;
    }

    public static class Resultvalue {
        /**
         * This is null, not an empty list, when the key is absent; an empty JSON array gives an
         * empty list.
         */
        private ArrayList<Categorya> categorya;

        public ArrayList<Categorya> getCategorya() {
            return categorya;
        }
    }
}
