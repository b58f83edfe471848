/*
 * Plain row holder passed between DownloadStore and DownloadTask: DownloadManager fills one from a
 * task before each insert, update or delete, and DownloadStore fills one per loaded row, which
 * then becomes a restored DownloadTask.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

import com.aldemex.apt.mobi.vserv.android.service.core.AppConstants;

class DownloadInfo {

    /**
     * Column names come from AppConstants and are shared by DownloadDbHelper's schema and
     * DownloadStore's queries.
     */
    static final public String COLUMN_ID = AppConstants.DOWNLOAD_ID_COLUMN;
    static final public String COLUMN_URL = AppConstants.DOWNLOAD_URL_COLUMN;
    static final public String COLUMN_PATH = AppConstants.DOWNLOAD_PATH_COLUMN;
    static final public String COLUMN_DOWNLOADED = AppConstants.DOWNLOADED_BYTES_COLUMN;
    static final public String COLUMN_LENGTH = AppConstants.DOWNLOAD_LENGTH_COLUMN;
    static final public String COLUMN_STATUS = AppConstants.DOWNLOAD_STATUS_COLUMN;
    static final public String COLUMN_LABEL = AppConstants.DOWNLOAD_LABEL_COLUMN;
    static final public String COLUMN_ETAG = AppConstants.DOWNLOAD_ETAG_COLUMN;
    static final public String COLUMN_RESUME_MODE = AppConstants.DOWNLOAD_RESUME_MODE_COLUMN;
    static final public String COLUMN_EXTRA = AppConstants.DOWNLOAD_EXTRA_COLUMN;
    public int downloaded;
    public String etag;
    public String extra;
    /**
     * -1 marks an unknown total, the same value DownloadTask.getTotalLength uses before it parses
     * a Content-Range header.
     */
    public int length = -1;
    public String label;
    public String path;
    public int resumeMode;
    public int status;
    public String url;

    @Override
    public String toString() {
        return "[" + url + " " + path + " " + status + " " + downloaded + " " + length + "  " + etag + "  " + label
                + " " + extra + "]";
    }

}
