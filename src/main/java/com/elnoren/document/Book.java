/*
 * A book of the bookshelf: its ssid (the key), title, author, cover URL, the extras that the cloud
 * keeps for it, where its file lies, the protocol and PDZ URLs it is read from, the classify it is
 * shelved under and whether its download has completed (1).
 */
package com.elnoren.document;

public class Book {
    public String ssid;
    public String title;
    public String author;
    public String cover;
    public String extras;
    public String bookPath;
    public String bookProtocol;
    public String pdzUrl;
    public String classify;
    public int completed;

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public void setBookProtocol(String bookProtocol) {
        this.bookProtocol = bookProtocol;
    }

    public void setPdzUrl(String pdzUrl) {
        this.pdzUrl = pdzUrl;
    }

    /** The title without its file extension ("a.pdf" -> "a"). */
    public String getTitleWithoutExt() {
        if (title == null) {
            return "";
        }
        int dot = title.lastIndexOf('.');
        return dot > 0 ? title.substring(0, dot) : title;
    }
}
