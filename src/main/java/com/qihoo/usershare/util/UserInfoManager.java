/*
 * Caches the signed-in user's profile as key-value preferences through PreferenceManager, and
 * forwards account requests to one UserApiClient. saveUserInfo writes a server-supplied AuchorBean
 * field by field, the static getters read those keys back, getCurrentUser rebuilds an AuchorBean
 * from them, and clearPreferences removes them again. Login state comes from the stored token
 * alone. A guest id built from the clock and the device id survives clearPreferences. The request
 * methods live on a lazily created singleton, and each hands its arguments to one UserApiClient
 * method, with results reaching the caller only through the RequestCallback.
 */
package com.qihoo.usershare.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.usershare.user.bean.AuchorBean;
import com.qihoo.usershare.user.bean.MedalBean;
import com.qihoo.usershare.user.bean.VerifiedBean;
import com.qihoo.usershare.user.manager.PreferenceManager;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.user.manager.UserApiClient;

import java.util.ArrayList;
import java.util.zip.CRC32;

public class UserInfoManager {
    /**
     * Assigned once, in the constructor. Every request method and setLoginState go through it.
     */
    private UserApiClient requestManager;
    /**
     * Created by getInstance on first use. Only the instance methods need it; the static
     * preference accessors work without it.
     */
    private static UserInfoManager instance;

    /**
     * saveUserInfo and clearPreferences both use these key fields, so renaming one here updates
     * both the write and the removal. Keys typed as literals elsewhere in the class must be
     * changed at each place they appear.
     */
    private static String defaultTagsKey = "user_default_tags";
    private static String liveTagKey = "user_tag_live";
    private static String occupationTagKey = "user_tag_occupation";
    private static String makingsTagsKey = "user_tag_makings_list";
    private static String tempLiveTagKey = "user_temp_tag_live";
    private static String topicTag1Key = "user_tag_topic_1";
    private static String topicTag2Key = "user_tag_topic_2";
    private static String welfareKey = "user_walfare";
    private static String bindMobileKey = "user_bind_mobile";

    private static String authorTaskLimitKey = "open_author_task_limit";
    private static String authorTaskFinishKey = "open_author_task_finish";
    private static String sunTaskLimitKey = "sun_task_limit";
    private static String sunTaskFinishKey = "sun_task_finish";
    public static String sunTaskSunKey = "sun_task_sun";

    private static String mbRegionKey = "mbregion";
    private static String mbCodeKey = "mbcode";

    private static String signinStatusKey = "signin_status";
    private static String signinOpenGiftKey = "signin_opengift";
    private static String signinTotalDaysKey = "signin_totaldays";

    private static String sinceRegKey = "sinceReg";
    private static String flyFreeNumKey = "fly_free_num";

    private UserInfoManager() {
        requestManager = new UserApiClient();
    }

    /**
     * synchronized so that two threads calling at once cannot each build an instance along with
     * its own UserApiClient.
     */
    public synchronized static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }


    public void setMbRegion(String region) {
        // Null or empty input is ignored, so an empty value never overwrites a stored region.
        // saveUserInfo writes mbregion without this check.
        if (!TextUtils.isEmpty(region)) {
            PreferenceManager.put(mbRegionKey, region);
        }
    }

    public void setMbCode(String region) {
        // Same rule as setMbRegion; the value is stored under mbCodeKey.
        if (!TextUtils.isEmpty(region)) {
            PreferenceManager.put(mbCodeKey, region);
        }
    }


    public static void setHasMb(boolean hasmb) {
        PreferenceManager.put("hasmb", hasmb);
    }

    public String getMbRegion() {
        String str = PreferenceManager.getString(mbRegionKey);
        // When the stored value is null or empty, the value from UrlUtils.getCountryName is
        // returned but not saved, so each such call asks UrlUtils again.
        if (TextUtils.isEmpty(str)) {
            str = UrlUtils.getCountryName();
        }
        return str;
    }

    public String getMbCode() {
        String str = PreferenceManager.getString(mbCodeKey);
        // Same fallback as getMbRegion, using UrlUtils.getCountryCode, and likewise not persisted.
        if (TextUtils.isEmpty(str)) {
            str = UrlUtils.getCountryCode();
        }
        return str;
    }

    public static String getPhoneNumber() {
        return PreferenceManager.getString("phone_number");
    }

    public static void setPhoneNumber(String phoneNumber) {
        PreferenceManager.put("phone_number", phoneNumber);
    }

    public static int getLevel() {
        // Defaults to 0 when the key was never set or clearPreferences removed it.
        return PreferenceManager.getInt("level", 0);
    }

    public static void setLevel(int level) {
        PreferenceManager.put("level", level);
    }

    public static void setTuhaoMedal(int medalLevel) {
        PreferenceManager.put("tuhao_medal", medalLevel);
    }

    public static int getTuhaoMedal() {
        return PreferenceManager.getInt("tuhao_medal", 0);
    }

    public static long getExp() {
        return PreferenceManager.getLong("exp", 0L);
    }

    public static void setUsign(String sign) {
        PreferenceManager.put("usign", sign);
    }

    public static void setExp(long exp) {
        PreferenceManager.put("exp", exp);
    }

    public static boolean isNew() {
        return PreferenceManager.getBoolean("isnew", false);
    }

    public static void setNew(boolean isNew) {
        PreferenceManager.put("isnew", isNew);
    }

    public static boolean isNewbie() {
        return PreferenceManager.getBoolean("newbie", false);
    }

    public static void setNewbie(boolean newbie) {
        PreferenceManager.put("newbie", newbie);
    }

    public static String getSource() {
        return PreferenceManager.getString("source");
    }

    public static void setSource(String source) {
        PreferenceManager.put("source", source);
    }

    public static boolean hasPass() {
        return PreferenceManager.getBoolean("haspass", false);
    }

    public static void setHasPass(boolean haspass) {
        PreferenceManager.put("haspass", haspass);
    }

    public static boolean isVerified() {
        return PreferenceManager.getBoolean("verified", false);
    }

    public static int getVsStatus() {
        return PreferenceManager.getInt("vs_status", 0);
    }

    public static void setRealnameStatus(boolean status) {
        PreferenceManager.put("realname_status", status);
    }

    public static void setRealnameAdult(boolean adult) {
        PreferenceManager.put("realname_adult", adult);
    }

    public static int getVerifiedType() {
        return PreferenceManager.getInt("verifiedtype", 0);
    }

    public static String getNickname() {
        return PreferenceManager.getString("nickname");
    }

    public static void setNickname(String nickname) {
        PreferenceManager.put("nickname", nickname);
    }

    public static String getSignature() {
        return PreferenceManager.getString("signature");
    }

    public static void setSignature(String signature) {
        PreferenceManager.put("signature", signature);
    }

    public static String getAvatar() {
        return PreferenceManager.getString("avatar");
    }

    public static void setAvatar(String avator) {
        PreferenceManager.put("avatar", avator);
    }

    public static String getAvatarMedium() {
        // When "avatar_m" is null or empty, returns getAvatar() instead. The preference is read
        // twice on the non-empty path.
        return TextUtils.isEmpty(PreferenceManager.getString("avatar_m")) ? getAvatar() : PreferenceManager.getString("avatar_m");
    }

    public static String getAvatarLarge() {
        // The large avatar is kept under "avatar_1", the same key that saveUserInfo fills from
        // avatar_l and clearPreferences removes.
        return PreferenceManager.getString("avatar_1");
    }

    public static void setAvatarMedium(String avatar) {
        PreferenceManager.put("avatar_m", avatar);
    }

    public static void setAvatarLarge(String avatar) {
        PreferenceManager.put("avatar_1", avatar);
    }

    public static String getDisplayName() {
        // Prefers the verified real name that saveUserInfo stores, and falls back to the nickname
        // when it is empty.
        String displayName = PreferenceManager.getString("realname");
        if (TextUtils.isEmpty(displayName)) {
            displayName = PreferenceManager.getString("nickname");
        }
        return displayName;
    }

    public static String getDisplayCredentials() {
        // Prefers the stored credentials and falls back to the signature. saveUserInfo stores an
        // empty credentials string for a bean without verifiedinfo, so such a user gets the
        // signature here.
        String credentials = PreferenceManager.getString("credentials");
        if (TextUtils.isEmpty(credentials)) {
            credentials = PreferenceManager.getString("signature");
        }
        return credentials;
    }

    public static boolean isOfficial() {
        return PreferenceManager.getBoolean("official", false);
    }

    public static String getGender() {
        return PreferenceManager.getString("gender");
    }

    public static void setGender(String gender) {
        PreferenceManager.put("gender", gender);
    }

    public static String getLocation() {
        return PreferenceManager.getString("location");
    }

    public static void setLocation(String location) {
        PreferenceManager.put("location", location);
    }

    public static String getAstro() {
        return PreferenceManager.getString("astro");
    }

    public static void setAstro(String astro) {
        PreferenceManager.put("astro", astro);
    }


    public static void setTokenSignature(String token_signature) {
        // Empty input is ignored so an existing signature survives. saveUserInfo routes
        // author.sign through here.
        if (!TextUtils.isEmpty(token_signature)) {
            PreferenceManager.put("token_signature", token_signature);
        }
    }

    public static String getYoukeUid() {
        String uid = PreferenceManager.getString("youkeuid");
        // A missing guest id is generated on first read. generateYoukeUid also stores it, so later
        // reads return that same value.
        if (TextUtils.isEmpty(uid)) {
            uid = generateYoukeUid();
        }
        return uid;
    }

    public static void setYoukeUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            PreferenceManager.put("youkeuid", uid);
        }
    }

    public static AuchorBean getCurrentUser() {
        // Returns null when no token is stored. Otherwise it builds the bean from cached
        // preferences, not from the network.
        AuchorBean user = null;
        if (UserInfoManager.isLoggedIn()) {
            user = new AuchorBean();
            user.uid = getUid();
            user.nickname = getNickname();
            user.avatar = getAvatar();
            user.avatar_m = getAvatarMedium();
            user.avatar_l = getAvatarLarge();
            user.signature = getSignature();
            user.vs_status = getVsStatus();
            user.newbiew = isNewbie();
            // Verification info is attached only when the stored "verified" flag is true, and it
            // takes its name and credentials from the display fallbacks above.
            if (isVerified()) {
                user.verifiedinfo = new VerifiedBean();
                user.verifiedinfo.type = getVerifiedType();
                user.verifiedinfo.credentials = getDisplayCredentials();
                user.verifiedinfo.realname = getDisplayName();
            }
            int tuhaomedal = getTuhaoMedal();
            // A medal list is attached only for a positive level. For example, a stored 3 gives
            // one MedalBean("tuhao", "3"), while 0 leaves user.medal unset.
            if (tuhaomedal > 0) {
                ArrayList<MedalBean> medals = new ArrayList<MedalBean>();
                MedalBean medal = new MedalBean("tuhao", String.valueOf(tuhaomedal));
                medals.add(medal);
                user.medal = medals;
            }
        }
        return user;
    }

    public static String getUid() {
        return PreferenceManager.getString("uid");
    }

    public static String getToken() {
        return PreferenceManager.getString("token");
    }

    public static void setToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            PreferenceManager.put("token", token);
        }
    }

    public static boolean isLoggedIn() {
        // Login state depends only on a non-empty stored token; uid and other keys are not
        // checked.
        return !TextUtils.isEmpty(UserInfoManager.getToken());
    }

    public static void initialize(Context context) {
        AppInitializer.initialize(context);
    }

    /**
     * author must be non-null, since its fields are read directly. Empty strings and zero counters
     * are skipped, which keeps whatever those keys already held. Flags such as verified, haspass,
     * the real-name pair, vs_status and welfare are written unconditionally, so they follow the
     * latest bean even when false or 0.
     */
    public static void saveUserInfo(AuchorBean author) {
        if (!TextUtils.isEmpty(author.uid)) {
            PreferenceManager.put("uid", author.uid);
        }
        if (!TextUtils.isEmpty(author.token)) {
            PreferenceManager.put("token", author.token);
        }
        if (!TextUtils.isEmpty(author.sign)) {
            setTokenSignature(author.sign);
        }
        if (!TextUtils.isEmpty(author.nickname)) {
            PreferenceManager.put("nickname", author.nickname);
        }
        if (!TextUtils.isEmpty(author.avatar)) {
            PreferenceManager.put("avatar", author.avatar);
        }
        if (!TextUtils.isEmpty(author.avatar_m)) {
            PreferenceManager.put("avatar_m", author.avatar_m);
        }
        if (!TextUtils.isEmpty(author.avatar_l)) {
            PreferenceManager.put("avatar_1", author.avatar_l);
        }
        if (!TextUtils.isEmpty(author.signature)) {
            PreferenceManager.put("signature", author.signature);
        }
        // A count of 0 is treated as absent, so a real drop to zero leaves the earlier stored
        // count in place.
        if (author.lives != 0) {
            PreferenceManager.put("lives", author.lives);
        }
        if (author.praises != 0) {
            PreferenceManager.put("praises", author.praises);
        }
        if (author.followings != 0) {
            PreferenceManager.put("followings", author.followings);
        }
        if (author.followers != 0) {
            PreferenceManager.put("followers", author.followers);
        }
        if (author.watches != 0) {
            PreferenceManager.put("watches", author.watches);
        }

        if (!TextUtils.isEmpty(author.source)) {
            PreferenceManager.put("source", author.source);
        }

        if (!TextUtils.isEmpty(author.qrcode)) {
            PreferenceManager.put("qrcode", author.qrcode);
        }

        if (author.since_reg != 0) {
            PreferenceManager.put(sinceRegKey, author.since_reg);
        }

        // Written whatever the value, so a false from the server replaces an earlier true.
        setRealnameStatus(author.iscert);

        setRealnameAdult(author.isadult);

        PreferenceManager.put("verified", author.verified);

        PreferenceManager.put("haspass", author.haspass);

        PreferenceManager.put("verified", author.verified);
        // Profile options change only when profiles is present. option_student is read from the
        // author itself rather than from profiles.
        if (author.profiles != null) {
            PreferenceManager.put("option_follow", author.profiles.getOptionFollow());
            PreferenceManager.put("option_dnd", author.profiles.getOptionDnd());
            PreferenceManager.put("option_notice", author.profiles.getOptionNotice());
            PreferenceManager.put("option_reply", author.profiles.getOptionReply());
            PreferenceManager.put("option_message", author.profiles.getOptionOfficial());
            PreferenceManager.put("option_hidden_guard_rank", author.profiles.getOptionHiddenGuardRank());
            PreferenceManager.put("option_sixin", author.profiles.getOptionSiXin());
            PreferenceManager.put("option_check_device", author.profiles.getCheckDevice());
            PreferenceManager.put("timezone", author.profiles.timezone);
            PreferenceManager.put("option_followed_sixin", author.profiles.getOptionFollowedSiXin());
            PreferenceManager.put("option_student", author.isShowSchool());
            PreferenceManager.put("option_hidden_nearby", author.profiles.getOptionHiddenNearby());
        }
        // Both branches take the type and real name from the author's getters. Only the branch
        // without verifiedinfo blanks credentials and forces official to false.
        if (author.verifiedinfo != null) {
            PreferenceManager.put("verifiedtype", author.getVerifiedType());
            PreferenceManager.put("realname", author.getVerifiedName());
            PreferenceManager.put("credentials", author.getVerifiedDes());
            PreferenceManager.put("official", author.isOfficial());
        } else {
            PreferenceManager.put("verifiedtype", author.getVerifiedType());
            PreferenceManager.put("realname", author.getVerifiedName());
            PreferenceManager.put("credentials", "");
            PreferenceManager.put("official", false);
        }
        if (!TextUtils.isEmpty(author.gender)) {
            PreferenceManager.put("gender", author.gender);
        }
        if (!TextUtils.isEmpty(author.astro)) {
            PreferenceManager.put("astro", author.astro);
        }
        if (!TextUtils.isEmpty(author.location)) {
            PreferenceManager.put("location", author.location);
        }
        if (author.level != 0) {
            setLevel(author.level);
        }

        if (author.medal != null) {
            setTuhaoMedal(author.getTuHaoMedal());
        }

        if (author.exp != 0) {
            setExp(author.exp);
        }


        if (author.verifiedresult != null) {
            PreferenceManager.put("verifiedresultstatus", author.verifiedresult.status);
            PreferenceManager.put("verifiedresulturl", author.verifiedresult.url);
        }
        if (!TextUtils.isEmpty(author.usign)) {
            setUsign(author.usign);
        }
        // vs_verified is true exactly when vs_status is 2; status 1, for example, stores false.
        if (author.vs_status == 2) {
            PreferenceManager.put("vs_verified", true);
        } else {
            PreferenceManager.put("vs_verified", false);
        }
        PreferenceManager.put("vs_status", author.vs_status);
        // The school is kept only for status 2 with a non-empty name, and every other case stores
        // an empty string. For example, status 1 with a school name still stores "".
        if (author.vs_status == 2 && !TextUtils.isEmpty(author.vs_school)) {
            PreferenceManager.put("vs_school", author.vs_school);
        } else {
            PreferenceManager.put("vs_school", "");
        }
        // A null iden_source is stored as an empty string, not left unchanged.
        if (author.iden_source != null) {
            PreferenceManager.put("iden_source", author.iden_source);
        } else {
            PreferenceManager.put("iden_source", "");
        }
        // Cached tag lists are removed on every save, so readers of these keys find nothing until
        // something stores them again.
        PreferenceManager.remove(liveTagKey);
        PreferenceManager.remove(makingsTagsKey);
        PreferenceManager.remove(occupationTagKey);
        PreferenceManager.put(welfareKey, author.is_welfare);
        // Task counters change only when the bean carries the task object; otherwise the previous
        // limit and finish stay.
        if (author.open_author_task != null) {
            PreferenceManager.put(authorTaskLimitKey, author.open_author_task.limit);
            PreferenceManager.put(authorTaskFinishKey, author.open_author_task.finish);
        }

        if (author.sun_task != null) {
            PreferenceManager.put(sunTaskLimitKey, author.sun_task.limit);
            PreferenceManager.put(sunTaskFinishKey, author.sun_task.finish);
        }


        // Written without an emptiness check. An empty value stored here makes getMbRegion and
        // getMbCode fall back to UrlUtils.
        PreferenceManager.put(mbRegionKey, author.mbregion);
        PreferenceManager.put(mbCodeKey, author.mbcode);

        // Sign-in status, gift flag and total days change only when signin is present.
        if (author.signin != null) {
            PreferenceManager.put(signinStatusKey, author.signin.status);
            PreferenceManager.put(signinOpenGiftKey, author.signin.openGift);
            PreferenceManager.put(signinTotalDaysKey, author.signin.totaldays);
        }

        // Called only after every key above has been written.
        UserLoginManager.getInstance().loadLoginInfo();
    }

    /**
     * Any type other than 0 keeps haspass, source and phone_number. The guest id key "youkeuid" is
     * never removed, so a guest identity outlives the account data.
     */
    public static void clearPreferences(int type) {
        PreferenceManager.remove("uid");
        PreferenceManager.remove("token");
        PreferenceManager.remove("token_signature");
        PreferenceManager.remove("nickname");
        PreferenceManager.remove("avatar");
        PreferenceManager.remove("avatar_m");
        PreferenceManager.remove("avatar_1");
        PreferenceManager.remove("signature");
        PreferenceManager.remove("lives");
        PreferenceManager.remove("praises");
        PreferenceManager.remove("followings");
        PreferenceManager.remove("followers");
        PreferenceManager.remove("watches");
        PreferenceManager.remove("hasmb");
        PreferenceManager.remove("isnew");
        PreferenceManager.remove("newbie");
        PreferenceManager.remove("verifiedtype");
        PreferenceManager.remove("realname");
        PreferenceManager.remove("credentials");
        PreferenceManager.remove("gender");
        PreferenceManager.remove("location");
        PreferenceManager.remove("astro");

        // Only type 0 also drops the password flag, source and phone number
        if (type == 0) {
            PreferenceManager.remove("haspass");
            PreferenceManager.remove("source");
            PreferenceManager.remove("phone_number");
        }
        PreferenceManager.remove("verified");
        PreferenceManager.remove("verifiedtype");
        PreferenceManager.remove("realname");
        PreferenceManager.remove("credentials");
        PreferenceManager.remove("option_message");
        PreferenceManager.remove("option_notice");
        PreferenceManager.remove("option_reply");
        PreferenceManager.remove("option_dnd");
        PreferenceManager.remove("option_follow");
        PreferenceManager.remove("option_sixin");
        PreferenceManager.remove("option_followed_sixin");
        PreferenceManager.remove("option_check_device");
        PreferenceManager.remove("option_student");
        PreferenceManager.remove("verified");
        PreferenceManager.remove("verifiedresultstatus");
        PreferenceManager.remove("verifiedresulturl");
        PreferenceManager.remove("vs_status");
        PreferenceManager.remove("vs_school");
        PreferenceManager.remove("vs_verified");
        PreferenceManager.remove("level");
        PreferenceManager.remove("tuhao_medal");
        PreferenceManager.remove("exp");
        PreferenceManager.remove("qrcode");
        // After clearing, an existing guest id is stored again, and a missing one is generated and
        // stored. Either way a guest id is present once this returns.
        setYoukeUid(getYoukeUid());

        PreferenceManager.remove("option_group_message_notice");
        PreferenceManager.remove("realname_status");
        PreferenceManager.remove("realname_adult");

        PreferenceManager.remove(defaultTagsKey);
        PreferenceManager.remove(liveTagKey);
        PreferenceManager.remove(makingsTagsKey);
        PreferenceManager.remove(occupationTagKey);

        PreferenceManager.remove("authorlevel");
        PreferenceManager.remove("authorexp");
        PreferenceManager.remove("is_author_task");
        PreferenceManager.remove("option_hidden_nearby");
        PreferenceManager.remove(bindMobileKey);

        PreferenceManager.remove(authorTaskLimitKey);
        PreferenceManager.remove(authorTaskFinishKey);

        PreferenceManager.remove(sunTaskLimitKey);
        PreferenceManager.remove(sunTaskFinishKey);


        // With these removed, getMbRegion and getMbCode return the UrlUtils fallbacks until
        // saveUserInfo or a setter stores new values.
        PreferenceManager.remove(mbRegionKey);
        PreferenceManager.remove(mbCodeKey);
        PreferenceManager.remove(welfareKey);
        PreferenceManager.remove(sinceRegKey);

        PreferenceManager.remove(signinStatusKey);
        PreferenceManager.remove(signinOpenGiftKey);
        PreferenceManager.remove(signinTotalDaysKey);
    }


    public static void logout() {
        // Only passes type 0 to UserApiClient.logout through setLoginState; no preference is
        // removed here, which is clearPreferences' job.
        getInstance().setLoginState(0);
    }

    // Builds an 18-digit guest id from the current time and a CRC32 of the device id, then stores it
    public static String generateYoukeUid() {
        // 100000 * 1000 is int arithmetic giving 100,000,000, well inside int range, so the time
        // part is the last 8 decimal digits of the millisecond clock, 0 to 99,999,999.
        // String.valueOf drops its leading zeros.
        long currentTime = System.currentTimeMillis() % (100000 * 1000);
        String imei = ClientUtils.getImei();
        CRC32 crc32 = new CRC32();
        // getBytes uses the platform default charset. A null device id throws NullPointerException
        // here.
        crc32.update(imei.getBytes());
        // CRC32 yields an unsigned value from 0 to 4,294,967,295, so it contributes up to 10
        // digits.
        long crc32Value = crc32.getValue();
        String phoneId = String.valueOf(currentTime) + String.valueOf(crc32Value);
        // Example: time 12345678 and CRC 305419896 join into 17 characters, so one "0" is appended
        // to reach 18. A join longer than 18 characters is cut to its first 18.
        if (phoneId.length() > 18) {
            phoneId = phoneId.substring(0, 18);
        } else if (phoneId.length() < 18) {
            int length = 18 - phoneId.length();
            for (int i = 0; i < length; i++) {
                phoneId += "0";
            }
        }
        // Stored at once, so getYoukeUid returns this id afterward instead of generating a new
        // one.
        setYoukeUid(phoneId);
        return phoneId;
    }


    public void requestSession(Context context, RequestCallback callback) {
        // Delegates to fetchLocationAnchor. Like every request method, it returns nothing, so the
        // outcome reaches the caller only through callback.
        if (requestManager != null) {
            requestManager.fetchLocationAnchor(context, callback);
        }
    }


    public void requestRegister(Context context, String userName, String graphCode,
                                String source, String token, String tokenSecret, RequestCallback callback) {
        if (requestManager != null) {
            // Forwards all six arguments unchanged and in the same order to loginWithThirdParty.
            requestManager.loginWithThirdParty(context, userName, graphCode,
                    source, token, tokenSecret, callback);
        }
    }

    public void requestLogin(Context context, String uid, String smsCode,
                             String tokenSignature, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to checkSmsCode with uid, smsCode and tokenSignature in that order.
            requestManager.checkSmsCode(context, uid, smsCode, tokenSignature, callback);
        }
    }


    public void requestProfileUpdate(Context context, String uid, String token, String tokenSignature,
                                     String smsCode, String userName, String source, String gender, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to bindThirdPartyAccount, passing the seven strings through in the order
            // received.
            requestManager.bindThirdPartyAccount(context, uid, token, tokenSignature,
                    smsCode, userName, source, gender, callback);
        }
    }


    public void requestVerifyCode(Context context, String mobile, String region,
                                  String code, String grcode, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to sendMobileCode with mobile, region, code and grcode unchanged.
            requestManager.sendMobileCode(context, mobile, region, code, grcode, callback);
        }
    }

    public void setLoginState(int loginType) {
        if (requestManager != null) {
            // loginType goes straight to UserApiClient.logout; logout() calls this with 0.
            requestManager.logout(loginType);
        }

    }

    public void requestAccountInfo(Context context, String token, String tokenSignature, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to setPassword with the token and its signature.
            requestManager.setPassword(context, token, tokenSignature, callback);
        }
    }


    public void requestPasswordReset(Context context, String tokenSignature, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to modifyUserProfile, passing only tokenSignature besides context and
            // callback.
            requestManager.modifyUserProfile(context, tokenSignature, callback);
        }
    }

    public void requestSessionRefresh(Context context, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to fetchUserProfile with no identifying arguments.
            requestManager.fetchUserProfile(context, callback);
        }
    }


    public void requestAccountUpdate(Context context, String uid, String password, String tokenSignature,
                                     String mobile, String region, String code, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to registerByMobile with the six strings in the order received.
            requestManager.registerByMobile(context, uid, password, tokenSignature,
                    mobile, region, code, callback);
        }
    }

    public void requestBindAccount(Context context, String uid, String password,
                                   String smsCode, String tokenSignature, String action, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to checkMobileCaptcha; action is passed as the last string before
            // callback.
            requestManager.checkMobileCaptcha(context, uid, password, smsCode,
                    tokenSignature, action, callback);
        }
    }

    public void requestUnbind(Context context, String uid, String password,
                              String smsCode, String tokenSignature, String userName,
                              String source, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to setPasswordByMobile with all seven strings unchanged.
            requestManager.setPasswordByMobile(context, uid, password, smsCode,
                    tokenSignature, userName, source, callback);
        }
    }

    public void requestExtendedAction(Context context, String uid, String token,
                                      String tokenSignature, String smsCode,
                                      String accessToken, String accessTokenSecret, String source, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to bindAccount, passing the access token pair and source after smsCode.
            requestManager.bindAccount(context, uid, token, tokenSignature,
                    smsCode, accessToken, accessTokenSecret, source, callback);
        }
    }

    public void requestQuickLogin(Context context, String uid, String password,
                                  String smsCode, String tokenSignature, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to verifyBindMobile with uid, password, smsCode and tokenSignature.
            requestManager.verifyBindMobile(context, uid, password, smsCode,
                    tokenSignature, callback);
        }
    }

    public void requestLoginByPhone(Context context, String mobile, String region,
                                    String code, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to fetchCaptcha with mobile, region and code.
            requestManager.fetchCaptcha(context, mobile, region, code, callback);
        }
    }

    public void requestThirdPartyLogin(Context context, String userName, String token,
                                       String tokenSignature, String source, String accessTokenSecret, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to loginByPassword with the five strings in the order received.
            requestManager.loginByPassword(context, userName, token, tokenSignature,
                    source, accessTokenSecret, callback);
        }
    }

    public void requestSmsCode(Context context, String uid, String tokenSignature,
                               String mobile, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to fetchCaptchaByCode with uid, tokenSignature and mobile.
            requestManager.fetchCaptchaByCode(context, uid, tokenSignature, mobile, callback);
        }
    }

    public void requestPasswordChange(Context context, String mobile, String password,
                                      String verifyMobile, RequestCallback callback) {
        if (requestManager != null) {
            // Delegates to changePassword with mobile, password and verifyMobile.
            requestManager.changePassword(context, mobile, password, verifyMobile, callback);
        }
    }

}
