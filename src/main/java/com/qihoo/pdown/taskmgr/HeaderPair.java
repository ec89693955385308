/*
 * Holds one header name and value as two plain string fields.
 */
package com.qihoo.pdown.taskmgr;

class HeaderPair {

    String key;
    String value;
}
