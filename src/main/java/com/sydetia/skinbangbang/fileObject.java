package com.sydetia.skinbangbang;

/**
 * One folder to copy on Android 11 and up: the storage-access tree URI it goes to (source) and the
 * local folder that holds its files (des).
 */
public class fileObject {
    String source;
    String des;

    public fileObject(String source, String des) {
        this.source = source;
        this.des = des;
    }

    public String getSource() {
        return source;
    }

    public String getDes() {
        return des;
    }
}
