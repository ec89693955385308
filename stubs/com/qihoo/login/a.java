/*
 * Stand-in for the 360 account SDK (com.qihoo.login): the listener its login reports to. The real
 * SDK is not available here; see b for what the stand-in does.
 */
package com.qihoo.login;

public interface a {

    void a(QihooUser user);

    void a();

    void a(String message);
}
