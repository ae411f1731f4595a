package com.f.xbnlkjdxcbs.utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Finds the book files (EPUB, PDF and TXT) under a folder: scan lists the folder's book files and
 * those of its sub-folders that hold any, each with how many book files lie below it. Hidden
 * files and folders are passed over.
 */
public class LocalFileScanner {

    private static final String[] TYPES = {".epub", ".pdf", ".txt"};

    /** A found file, or a folder with numberOfValidChilds book files below it. */
    public static class ScanFile implements Serializable {
        private static final long serialVersionUID = 1L;
        public File file;
        public int numberOfValidChilds;

        ScanFile(File file, int numberOfValidChilds) {
            this.file = file;
            this.numberOfValidChilds = numberOfValidChilds;
        }
    }

    public static boolean isBookFile(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String type : TYPES) {
            if (name.endsWith(type) && name.length() > type.length()) {
                return f.isFile();
            }
        }
        return false;
    }

    /** The folders first, then the files, each by name. */
    public static List<ScanFile> scan(File dir) {
        List<ScanFile> found = new ArrayList<ScanFile>();
        File[] children = dir.listFiles();
        if (children == null) {
            return found;
        }
        for (File f : children) {
            if (f.isHidden()) {
                continue;
            }
            if (f.isDirectory()) {
                int n = count(f);
                if (n > 0) {
                    found.add(new ScanFile(f, n));
                }
            } else if (isBookFile(f)) {
                found.add(new ScanFile(f, 0));
            }
        }
        Collections.sort(found, new Comparator<ScanFile>() {
            @Override
            public int compare(ScanFile a, ScanFile b) {
                if (a.file.isDirectory() != b.file.isDirectory()) {
                    return a.file.isDirectory() ? -1 : 1;
                }
                return a.file.getName().compareToIgnoreCase(b.file.getName());
            }
        });
        return found;
    }

    private static int count(File dir) {
        int n = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (!f.isHidden()) {
                    n += f.isDirectory() ? count(f) : isBookFile(f) ? 1 : 0;
                }
            }
        }
        return n;
    }
}
