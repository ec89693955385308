/*
 * Stand-in for the analytics SDK's storage type (com.sm.storage.Storage); the tracker only
 * declares a field of it.
 */
package com.sm.storage;

public class Storage {
}
