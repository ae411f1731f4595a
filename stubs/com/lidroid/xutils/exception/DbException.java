package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's DbException (the library is served by no registry): a checked exception
 * thrown by every DbUtils operation, wrapping the SQLite or reflection error.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
