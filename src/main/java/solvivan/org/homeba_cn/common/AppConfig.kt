/*
 * Each function returns a fixed string for one SDK key, app id or secret, reading no storage and
 * taking no input.
 */
package solvivan.org.homeba_cn.common

//第三方 SDK 的 key，正式 key 不在代码库中
object AppConfig {
    fun bugtagsAppKey(): String = "YOUR_BUGTAGS_APP_KEY"
    fun umengAppKey(): String = "YOUR_UMENG_APP_KEY"
    fun weixinAppId(): String = "YOUR_WEIXIN_APP_ID"
    fun weixinAppSecret(): String = "YOUR_WEIXIN_APP_SECRET"
    fun sinaAppKey(): String = "YOUR_SINA_APP_KEY"
    fun sinaAppSecret(): String = "YOUR_SINA_APP_SECRET"
}
