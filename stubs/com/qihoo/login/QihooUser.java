/*
 * Stand-in for the 360 account SDK (com.qihoo.login): a signed-in 360 user (a() = uid, b() = token).
 * The stand-in SDK never signs anyone in, so none is ever created.
 */
package com.qihoo.login;

public class QihooUser {

    private final String uid;
    private final String token;

    public QihooUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String a() {
        return uid;
    }

    public String b() {
        return token;
    }
}
