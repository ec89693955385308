/*
 * Loads and unloads a fragment's data according to lifecycle and visibility. With lazy mode off,
 * loading follows resume and pause; with it on, it happens only while the user-visible hint is
 * true. The dataLoaded flag stops loadData and unloadData from repeating, and shouldSkipLoad lets
 * a subclass turn all of this off.
 */
package com.qihoo.answer.sdk.lightsky.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class LazyFragment extends Fragment {
    private static String tag = "BaseFragment";

    protected boolean created = false;
    protected boolean userVisible = false;
    protected boolean dataLoaded = false;

    /**
     * Returning true suppresses every load and unload path in this class.
     */
    protected boolean shouldSkipLoad() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        created = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {

        if (!shouldSkipLoad()) {
            // With lazy mode on, a fragment that is not visible skips the unload on pause.
            if (!isLazyEnabled() || userVisible) {
                unloadData();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!shouldSkipLoad()) {
            if (!isLazyEnabled() || userVisible) {
                loadData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint arriving before onCreate is kept, and onResume loads for it.
        userVisible = isVisibleToUser;
        if (created) {
            if (!shouldSkipLoad()) {
                if (isVisibleToUser) {
                    loadData();
                } else {
                    unloadData();
                }
            }
        }
    }

    protected void loadData() {

        if (!dataLoaded) {
            // Nothing is marked as loaded while getLoadKey is empty, so a later call tries again.
            if (!TextUtils.isEmpty(getLoadKey())) {

                dataLoaded = true;
            }
        }
    }

    public void unloadData() {
        if (dataLoaded) {
            if (!TextUtils.isEmpty(getLoadKey())) {

                dataLoaded = false;
            }
        }
    }

    protected abstract boolean isLazyEnabled();

    protected abstract String getLoadKey();
}
