/*
 * Declares top-level compile-time constants used across the app: string keys and tags, numbered
 * event codes, request header names, link tokens, and three integer quality levels. Because each
 * is a const val, its value is inlined wherever it is used, so changing one means recompiling
 * every user, not only this file.
 */
package solvivan.org.homeba_cn.common

const val SHARE_HOME = "share_home"
const val SHARE_HOMES = "share_homes"
const val ABOUT_US = "about_us"
const val SCENE = "scene"
const val SCENES = "scenes"
const val MESSAGE = "message"

const val MESSAGES = "messages"
const val FILE_PROVIDER = "org.beyondimagine.fileprovider"
const val VIDEO = "video"

/**
 * Quality levels are plain ordered ints 0, 1 and 2 rather than an enum, so each must stay distinct
 * for comparisons against them to work.
 */
const val QUALITY_ADJUST = 0
const val QUALITY_NORMAL = 1
const val QUALITY_HD = 2

//point event code
const val EVENT_01 = "event_01"
const val EVENT_02 = "event_02"
const val EVENT_03 = "event_03"
const val EVENT_04 = "event_04"
const val EVENT_05 = "event_05"

const val EVENT_06 = "event_06"
const val EVENT_07 = "event_07"
const val EVENT_08 = "event_08"
const val EVENT_09 = "event_09"
const val EVENT_10 = "event_10"

//start module request header tag
const val DEVICE_TYPE = "device-type"
const val OS_VERSION = "os-version"
const val APP_VERSION = "app-version"
const val DEVICE_ID = "device-id"
const val CHANNEL = "channel"
const val ANDROID = "android"
const val TOKEN = "auth-token"
//end

const val ID = "id"
const val COUNT = "count"
const val CONTENT = "content"
const val TRANSITION_VIEW = "transition_view"
const val URL = "url"
const val OBJ = "obj"
const val SUCCESS = "success"
const val FAIL = "fail"
const val CANCEL = "cancel"

const val SCHEMA = "app-link.example"
const val WEB = "web"
const val ORDERS = "orders"
const val ORDER = "order"
const val ACCOUNT = "account"
const val MAGAZINE = "magazine"
const val GOODS = "goods"
const val GOODS_COLLECTION_LIST = "goods_collections"
const val GOODS_LIST = "goods_list"
const val NEW_GIFT = "new_gift"
