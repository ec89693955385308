/*
 * A singleton that reads the stored age and sex from the "face_detect_local_pref" preferences,
 * falling back to the caller's default, and reports a new-user flag.
 */
package com.qihoo.appstore.stat;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.SharedPrefsUtils;

public class FaceDetectPrefs {

    private static final FaceDetectPrefs instance = new FaceDetectPrefs();

    public static FaceDetectPrefs getInstance() {
        return instance;
    }

    public int getSex(int defaultVal) {
        return SharedPrefsUtils.getInt("face_detect_local_pref",
            	AppContextHolder.getContext(), "sex", defaultVal);
    }
    
    public int getAge(int defaultVal) {
        return SharedPrefsUtils.getInt("face_detect_local_pref",
            AppContextHolder.getContext(), "age", defaultVal);
    }
    
    public boolean isNewUser() {
    	return newUser;
    }
    
    /**
     * No method of this class assigns this private flag, so isNewUser returns false.
     */
    private static boolean newUser = false;
}
