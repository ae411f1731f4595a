/*
 * Event sent after login or logout that carries an integer type code.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * 登陆注销后事件
 */
public class LoginResultEvent {
    /** 重新登录 **/
    public static final int TYPE = 0x01;

    public int type;

    public LoginResultEvent(int type) {
        this.type = type;
    }
}
