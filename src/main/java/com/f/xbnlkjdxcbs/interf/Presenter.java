/*
 * Presenter contract with a single initialisation hook, initialized().
 */
package com.f.xbnlkjdxcbs.interf;

public interface Presenter {
    void initialized();
}
