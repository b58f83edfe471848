package com.aldemex.apt.mobi.vserv.android.service.download3;

/**
 * Row model for the downloads table.
 */
class DownloadEntry
{

    public String url;
    public String packageName;
    public int status;
    public int errorCode;
    public int retryCount;
    public String title;
    public String summary;
    public int flags;
    public String tag;
    public long timestamp;

    public DownloadEntry()
    {
        // errorCode defaults to -1. Rows read from the database overwrite it.
        errorCode = -1;
    }

    public String toString()
    {
        return "[" + url + " " + packageName + " " + status + " " + retryCount + " " + errorCode + "  " + title
                + "  " + summary + " " + tag + " " + timestamp + "]";
    }
}
