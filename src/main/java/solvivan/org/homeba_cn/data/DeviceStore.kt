/*
 * Stores the signed-in user's token and profile, plus a few device settings, in two private
 * SharedPreferences files named "user" and "config". Both files open lazily on first access.
 * clear() wipes only the user file, so the device id, picture quality and first-open flag survive
 * it. The token write and clear() use commit(), which writes synchronously. The profile and config
 * writes use apply(), which writes in the background.
 */
package solvivan.org.homeba_cn.data

import android.content.Context
import android.content.SharedPreferences
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.data.domain.User

object DeviceStore {
    /**
     * This is opened on first use, so App.application must already be set before any read or write
     * reaches this object.
     */
    private val sp: SharedPreferences by lazy {
        App.application.getSharedPreferences("user", Context.MODE_PRIVATE)
    }
    private val spConfig: SharedPreferences by lazy {
        App.application.getSharedPreferences("config", Context.MODE_PRIVATE)
    }


    fun saveUserToken(token: String?) {
        sp.edit().putString("user.token", token).commit()
    }

    /**
     * Returns an empty string, not null, when no token is stored.
     */
    fun readUserToken(): String =
        sp.getString("user.token", "")

    fun clear() {
        sp.edit().clear().commit()
    }


    /**
     * A null user clears the whole user file, token included. Otherwise each profile field is
     * written under its own "user." key and the stored token is left as it is.
     */
    fun saveUserInfo(user: User?) {
        if (user == null) {
            clear()
        } else {
            sp.edit()
                .putString("user.name", user.nickname)
                .putString("user.avatar", user.avatar)
                .putInt("user.id", user.id)
                .putString("user.trade", user.trade)
                .putString("user.birthday", user.birthday)
                .putString("user.mobile", user.mobile)
                .putInt("user.apply_share_home", user.apply_share_home)
                .putString("user.city", user.city)
                .putInt("user.city_id", user.city_id).apply()
        }
    }

    /**
     * Always returns a new User. With nothing stored, the int fields read as 0 and the string
     * fields keep the null defaults of a fresh User.
     */
    fun readUserInfo(): User {
        val user = User()
        user.id = sp.getInt("user.id", 0)
        user.nickname = sp.getString("user.name", user.nickname)
        user.avatar = sp.getString("user.avatar", user.avatar)
        user.trade = sp.getString("user.trade", user.trade)
        user.birthday = sp.getString("user.birthday", user.birthday)
        user.mobile = sp.getString("user.mobile", user.mobile)
        user.apply_share_home = sp.getInt("user.apply_share_home", 0)
        user.city = sp.getString("user.city", user.city)
        user.city_id = sp.getInt("user.city_id", 0)
        return user
    }

    //图片质量设置，默认 0
    fun readPictureQualitySetting(): Int {
        return spConfig.getInt("picture_setting", 0)
    }

    /**
     * Kept in the config file, so clear() does not reset it.
     */
    fun writePictureQualitySetting(type: Int) {
        spConfig.edit().putInt("picture_setting", type).apply()
    }

    fun saveDeviceId(deviceId: String?) {
        spConfig.edit().putString("device_id", deviceId).apply()
    }

    /**
     * Returns an empty string when no device id has been saved.
     */
    fun readDeviceId(): String? {
        return spConfig.getString("device_id", "")
    }

    /**
     * Reads true until false has been written. It lives in the config file, so clearing user data
     * leaves it unchanged.
     */
    var firstOpen: Boolean
        get() = spConfig.getBoolean("first_open", true)
        set(value) {
            spConfig.edit().putBoolean("first_open", value).apply()
        }
}
