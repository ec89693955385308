package com.qihoo360.appstore.recommend.export.data;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Base of the data objects a plugin puts into a call's Bundle. The host reads its own data classes
 * from the Bundle, so prepareBundle swaps each proxy for the host's form of it.
 */
public abstract class ParcelableProxyBase implements Parcelable {

    /** The host's data object built from this proxy. */
    protected abstract Parcelable toHostData();

    /**
     * Replaces every proxy in the Bundle, and in the Bundles it holds, by its host data object. A
     * null Bundle is left alone.
     */
    public static void prepareBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.setClassLoader(ParcelableProxyBase.class.getClassLoader());
        for (String key : new ArrayList<>(bundle.keySet())) {
            Object value = bundle.get(key);
            if (value instanceof ParcelableProxyBase) {
                bundle.putParcelable(key, ((ParcelableProxyBase) value).toHostData());
            } else if (value instanceof Bundle) {
                prepareBundle((Bundle) value);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
