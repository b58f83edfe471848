/*
 * Plain record that mirrors one row of the downloads table; DownloadManager fills it from a
 * DownloadTask, and DownloadDatabase writes it to and reads it from SQLite.
 */
package com.aldemex.apt.mobi.vserv.android.service.download3;

class DownloadEntry
{

    public String url;
    public String path;
    public int status;
    public int totalSize;
    public int downloadedBytes;
    public String etag;
    public String key;
    public int mode;
    public String fileName;
    public long startTime;

    public DownloadEntry()
    {
        // totalSize defaults to -1. Rows read from the database overwrite it.
        totalSize = -1;
    }

    /**
     * The debug text lists every field except mode.
     */
    public String toString()
    {
        return "[" + url + " " + path + " " + status + " " + downloadedBytes + " " + totalSize + "  " + etag
                + "  " + key + " " + fileName + " " + startTime + "]";
    }
}
