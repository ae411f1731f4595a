/*
 * Carries one int type code; TYPE is its only predefined value.
 */
package com.f.xbnlkjdxcbs.entities;

public class SignEvent {

    public  static final int TYPE = 1;

    public int type;

    public SignEvent(int type){
        this.type=type;
    }

}
