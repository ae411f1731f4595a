/*
 * Describes one download row for the database helper and carries its live request beside it.
 * State, URL, file id, save path, byte counts and the resume flag are saved and read back, while
 * the handler lives only in memory. Extending EntityBase gives the row the int id key that its
 * table uses.
 */
package com.f.xbnlkjdxcbs.entities;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One book download kept by DownloadManager: fileId is the book's resource id, progress and
 * fileLength are bytes, handler is the running request (not stored).
 */
public class DownloadInfo extends EntityBase {

    @Transient
    private HttpHandler<File> handler;

    /**
     * The xUtils handler state is stored with the row, so it outlasts a restart even though the
     * handler does not.
     */
    private HttpHandler.State state;
    private String downloadUrl;
    private String fileId;
    private String fileSavePath;
    private long progress;
    private long fileLength;
    private boolean autoResume;

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }
}
