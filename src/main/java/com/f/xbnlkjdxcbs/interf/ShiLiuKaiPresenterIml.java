/*
 * Presenter whose initialized() has an empty body and does nothing.
 */
package com.f.xbnlkjdxcbs.interf;

public class ShiLiuKaiPresenterIml implements Presenter {

    @Override
    public void initialized() {

    }
}
