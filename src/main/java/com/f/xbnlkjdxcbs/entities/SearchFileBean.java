/*
 * Wraps one scanned file together with a checked flag for selection. Every getter except getFile
 * and isChecked reads through the wrapped ScanFile, so setFile must be called first or those
 * getters throw NullPointerException.
 */
package com.f.xbnlkjdxcbs.entities;

import com.f.xbnlkjdxcbs.utils.LocalFileScanner;

import java.io.Serializable;

public class SearchFileBean implements Serializable {

    private static final long serialVersionUID = 234314312L;

    private LocalFileScanner.ScanFile file;
    private boolean isChecked;

    public int getGetValidChildNumbers() {
        return file.numberOfValidChilds;
    }

    public LocalFileScanner.ScanFile getFile() {
        return file;
    }

    /**
     * 设置文件
     *
     * @param file
     */
    public void setFile(LocalFileScanner.ScanFile file) {
        this.file = file;
    }

    public boolean isFile() {
        return file.file.isFile();
    }

    public String getPath() {
        return file.file.getAbsolutePath();
    }

    public String getName() {
        return file.file.getName();
    }

    public String getType() {
        // Returns the extension with its dot, so "a.epub" gives ".epub". A name without a '.'
        // makes lastIndexOf return -1, and substring(-1) then throws
        // StringIndexOutOfBoundsException.
        return file.file.getName().substring(file.file.getName().lastIndexOf("."));
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
