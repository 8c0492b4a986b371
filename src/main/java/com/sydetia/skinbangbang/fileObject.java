package com.sydetia.skinbangbang;

/**
 * One folder to copy on Android 11 and up: the storage-access tree URI its files go to (treeUri)
 * and the local folder that holds them (folder).
 */
public class fileObject {
    String treeUri;
    String folder;

    public fileObject(String treeUri, String folder) {
        this.treeUri = treeUri;
        this.folder = folder;
    }

    public String getTreeUri() {
        return treeUri;
    }

    public String getFolder() {
        return folder;
    }
}
