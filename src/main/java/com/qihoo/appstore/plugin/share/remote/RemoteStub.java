package com.qihoo.appstore.plugin.share.remote;

import com.qihoo.appstore.share.sdk.SharedSdkCallback;

/**
 * Base of the host's share callback binder: a SharedSdkCallback.Stub, so that it can be handed out
 * as "ISharedSdkCallback"; subclasses implement invoke.
 */
public abstract class RemoteStub extends SharedSdkCallback.Stub {
}
