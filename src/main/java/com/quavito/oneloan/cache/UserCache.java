package com.quavito.oneloan.cache;

import com.quavito.library.cache.AppPreferences;
import com.quavito.library.utils.SharedPreferenceUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.entity.AccountEntity;
import com.quavito.oneloan.entity.UserEntity;

public class UserCache {

    /**
     * Null is ignored, so the previously cached user stays in place.
     */
    public static void saveUserEntity(UserEntity userEntity) {
        if (userEntity != null) {
            AppContext.getACache().put("key_user_entity", userEntity);
        }
    }

    public static UserEntity getUserEntity() {
        return (UserEntity) AppContext.getACache().getAsObject("key_user_entity");
    }

    public static void saveAccountEntity(AccountEntity accountEntity) {
        if (accountEntity != null) {
            AppContext.getACache().put("key_account_entity", accountEntity);
        }
    }

    public static AccountEntity getAccountEntity() {
        return (AccountEntity) AppContext.getACache().getAsObject("key_account_entity");
    }


    /**
     * 设置登录标记并保存用户信息
     *
     * @param userEntity
     */
    public static void login(UserEntity userEntity) {
        // The flag lives in AppPreferences and the entity in ACache, so a null entity still marks
        // the user as logged in.
        setUserLoginFlag(true);
        saveUserEntity(userEntity);
    }


    /**
     * Clears the flag, both cached entities, the gesture lock and the cookie, so nothing from this
     * session survives.
     */
    public static void logout() {
        setUserLoginFlag(false);
        removeUserEntity();
        removeAccountEntity();
        // 清除手势锁信息
        AppContext.getInstance().getLockPatternUtils().clearLock();
        CookieManager.clean();
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean isUserLogin() {
        return AppPreferences.getBoolean("key_user_login_flag", false);
    }


    public static void saveProperty(String key, String value) {
        SharedPreferenceUtils.getPreferences("userbase").edit().putString(key, value).apply();
    }

    /**
     * Returns an empty string when the key is missing, never null.
     */
    public static String getProperty(String key) {
        return SharedPreferenceUtils.getPreferences("userbase").getString(key, "");
    }

    private static void setUserLoginFlag(boolean isLogin) {
        AppPreferences.putBoolean("key_user_login_flag", isLogin);
    }

    private static void removeUserEntity() {
        AppContext.getACache().remove("key_user_entity");
    }

    private static void removeAccountEntity() {
        AppContext.getACache().remove("key_account_entity");
    }
}
