package com.qihoo.usershare.user.manager;

/** 仅用作创建单例时的同步锁对象 */
public  class SingletonLock{
}
