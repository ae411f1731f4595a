package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's Progress (served by no registry): bytes received of a download so far and in
 * all.
 */
public class Progress {

    public long currentSize;
    public long totalSize;
}
