package com.sydetia.skinbangbang;

/**
 * The skin server's answer to a list call: {"result": [names]}.
 */
public class ServerResult {
    private String[] result;

    public String[] getResult() {
        return result;
    }
}
