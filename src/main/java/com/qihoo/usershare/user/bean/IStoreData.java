/*
 * Callback contract that receives one ServerData reply to store.
 */
package com.qihoo.usershare.user.bean;

public interface IStoreData{
    void storeData(ServerData serverData);
}
