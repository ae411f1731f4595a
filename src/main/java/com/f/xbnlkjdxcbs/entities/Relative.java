/*
 * Holds a related book's id, cover path and name as three strings with plain getters and setters
 * and no checks, so an unset field reads back as null.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * A related book in the gallery of the book-detail page.
 */
public class Relative {
    private String bookId;
    private String bookCoverPath;
    private String bookName;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
