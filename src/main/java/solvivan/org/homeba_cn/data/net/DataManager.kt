/*
 * Holds app-wide cached data and runs network requests through ServiceGenerator, each composed
 * with RxSchedulers.applySchedulers and handled by an RxSubscriber whose _onNext mostly acts only
 * when the response status is true. Results leave in three ways: into App state (current user,
 * unread counts), as EventBus posts (MsgEvent, CartUnreadEvent), or through caller-supplied
 * listener lambdas. The province/city/area picker lists are rebuilt by prepareCityData into three
 * parallel lists that prepareStreetData later indexes, so city data must be prepared before street
 * lookups. Two helpers write and read serialized objects in the app cache directory.
 */
package solvivan.org.homeba_cn.data.net

import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Area
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.domain.City
import solvivan.org.homeba_cn.data.domain.CommonResponse
import solvivan.org.homeba_cn.data.domain.CommonResponseList
import solvivan.org.homeba_cn.data.domain.Gift
import solvivan.org.homeba_cn.data.domain.Message
import solvivan.org.homeba_cn.data.domain.Province
import solvivan.org.homeba_cn.data.domain.Street
import solvivan.org.homeba_cn.data.domain.User
import solvivan.org.homeba_cn.data.event.CartUnreadEvent
import solvivan.org.homeba_cn.data.event.MsgEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.data.net.rx.RxSchedulers
import solvivan.org.homeba_cn.data.net.rx.RxSubscriber
import solvivan.org.homeba_cn.utils.ToastUtils

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object DataManager {

    /**
     * Only fetchUserInfo adds its disposable here; the other requests in this object are not added
     * to it.
     */
    val subscriptions = CompositeDisposable()
    /**
     * add2cart appends here on success, then carts() replaces the whole list with the server copy
     * when online; offline, carts() posts this list as it is.
     */
    var carts = arrayListOf<Cart>()

    /**
     * Replaced, not copied, by processPickerData, so it is the same list object that was passed
     * in.
     */
    private var options1Items = arrayListOf<Province>()
    /**
     * Parallel to options1Items: entry i holds the cities of province i.
     */
    private val options2Items = arrayListOf<ArrayList<City>>()
    /**
     * Entry [i][j] holds the areas of city j in province i, so the three lists must keep matching
     * sizes for index lookups.
     */
    private val options3Items = arrayListOf<ArrayList<ArrayList<Area>>>()

    /***
     * 获取用户信息
     */
    fun fetchUserInfo() {
        val subscription = ServiceGenerator.userService()
            .userInfo().compose(RxSchedulers.applySchedulers())
            .subscribeWith(object : RxSubscriber<CommonResponse<User>>() {
                override fun _onNext(t: CommonResponse<User>) {
                    if (t.status) {
                        updateUser(t.data)
                    }
                }
            })
        subscriptions.add(subscription)
    }

    fun updateUser(user: User) {
        App.setCurrentUser(user)
    }

    fun fetchMessage() {
        if (App.isOnLine()) {
            ServiceGenerator.messageService().messageType().compose(RxSchedulers.applySchedulers())
                ?.subscribeWith(object : RxSubscriber<CommonResponseList<Message>>() {
                    override fun _onNext(t: CommonResponseList<Message>) {
                        if (t.status) {
                            // Counts are keyed by message type; messages with a null type share
                            // one fallback key, so a later one overwrites an earlier one's count.
                            t.data?.forEach { App.getMsgUnreadCount()[it.type ?: ""] = it.unread }
                            EventBus.post(MsgEvent(t))
                        }
                    }
                })
        }
    }

    /**
     * 添加购物
     */
    fun add2cart(cart: Cart) {
        // Offline, nothing is sent and no toast or event follows.
        if (App.isOnLine()) {
            ServiceGenerator.cartService()
                .add(cart.goods_id, cart.color_id, cart.count)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<Any>>() {
                    override fun _onNext(t: CommonResponse<Any>) {
                        if (t.status) {
                            ToastUtils.toast(R.string.add_to_cart_success)
                            // The local append is followed by a refetch that, on success, replaces
                            // carts with the server list and posts CartUnreadEvent.
                            carts.add(cart)
                            carts()
                        } else {
                            ToastUtils.toast(t.message)
                        }
                    }
                })
        }
    }

    /**
     * 获取用户的购物车
     */
    fun carts() {
        if (!App.isOnLine()) {
            EventBus.post(CartUnreadEvent(carts))
        } else {
            ServiceGenerator.cartService()
                .list()
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : RxSubscriber<CommonResponse<ArrayList<Cart>>>() {
                    override fun _onNext(t: CommonResponse<ArrayList<Cart>>) {
                        if (t.status) {
                            // Replaces the reference, so anyone still holding the list from an
                            // earlier event keeps the old contents.
                            carts = t.data
                            EventBus.post(CartUnreadEvent(carts))
                        }
                    }
                })
        }
    }

    /**
     * 写入缓存目录
     */
    fun serilize(obj: Any, name: String) {
        var stream: ObjectOutputStream? = null
        try {
            // Overwrites any file with the same name in cacheDir; exceptions are printed and
            // swallowed, so callers cannot tell whether the write worked.
            stream = ObjectOutputStream(FileOutputStream(File(App.application.cacheDir, name)))
            stream.writeObject(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            stream?.close()
        }
    }

    /**
     * 从缓存目录读取，失败时返回 null
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> deSerilize(name: String): T? {
        var stream: ObjectInputStream? = null
        var input: FileInputStream? = null
        try {
            input = FileInputStream(File(App.application.cacheDir, name))
            stream = ObjectInputStream(input)
            // T is erased, so this cast is not checked here; a type mismatch shows up only where
            // the caller uses the result.
            return stream.readObject() as T
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            stream?.close()
            input?.close()
        }
        // Reached after any exception, including a missing cache file.
        return null
    }

    /**
     * 将城市解析变为异步加载
     */
    fun cityList(listener: ((options1Items: ArrayList<Province>, options2Items: ArrayList<ArrayList<City>>, options3Items: ArrayList<ArrayList<ArrayList<Area>>>) -> Unit)) {
        // Once a province file exists in the cache, it is used and the network is not asked.
        val d = deSerilize<ArrayList<Province>>("province")
        if (d != null) {
            prepareCityData(d, listener)
        } else {
            ServiceGenerator.areaService().provinces().compose(RxSchedulers.applySchedulers())
                ?.subscribeWith(object : RxSubscriber<CommonResponse<ArrayList<Province>>>() {
                    override fun _onNext(t: CommonResponse<ArrayList<Province>>) {
                        if (t.status) {
                            // A false status means the listener is never called.
                            prepareCityData(t.data, listener)
                        }
                    }
                })
        }
    }

    /**
     * 准备数据了
     */
    fun prepareCityData(
        t: ArrayList<Province>,
        listener: ((options1Items: ArrayList<Province>, options2Items: ArrayList<ArrayList<City>>, options3Items: ArrayList<ArrayList<ArrayList<Area>>>) -> Unit)
    ) {
        // Builds the lists on an io thread, then calls the listener on the main thread with the
        // shared lists themselves.
        Flowable.create(FlowableOnSubscribe<Boolean> { emitter ->
            processPickerData(t)
            emitter.onNext(true)
            emitter.onComplete()
        }, BackpressureStrategy.DROP)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> { listener(options1Items, options2Items, options3Items) })
    }

    private fun processPickerData(d: ArrayList<Province>) {
        // Runs even when d came from the cache, so the file is rewritten on every call.
        serilize(d, "province")
        options1Items = d
        options2Items.clear()
        options3Items.clear()
        for (i in options1Items.indices) {
            val cityList = arrayListOf<City>()
            val provinceAreaList = arrayListOf<ArrayList<Area>>()

            //该省的所有地区列表（第三极）
            for (j in 0..options1Items[i].items!!.size - 1) {
                cityList.add(options1Items[i].items!!.get(j))
                val cityAreaList = arrayListOf<Area>()

                // A city with no areas still gets a one-element list holding a blank-named Area,
                // so options3Items[i] stays as long as options2Items[i] and indexes line up.
                if (options1Items[i].items!![j].items == null || options1Items[i].items!![j].items!!.size == 0) {
                    val area = Area()
                    area.name = ""
                    cityAreaList.add(area)
                    provinceAreaList.add(cityAreaList)
                    continue
                }
                for (c in 0..options1Items[i].items!![j].items!!.size - 1) {
                    cityAreaList.add(options1Items[i].items!![j].items!![c])
                }
                provinceAreaList.add(cityAreaList)
            }
            options2Items.add(cityList)
            options3Items.add(provinceAreaList)
        }
    }


    /**
     * 准备街道地址数据
     */
    fun prepareStreetData(
        province: String,
        city: String,
        area: String,
        listener: ((streets: ArrayList<Street>) -> Unit)
    ) {
        // Indexes default to 0, so an unmatched name falls back to the first entry; e.g. province
        // found at 3 but city not found uses the first city of province 3.
        var p = 0
        var c = 0
        var a = 0
        // p, c and a are written on the io thread and read in the main-thread consumer, which runs
        // only after onNext delivers.
        Flowable.create(FlowableOnSubscribe<Boolean> { emitter ->
            // 按名称查找省、市、区的下标
            for (i in options1Items.indices) {
                if (options1Items[i].name == province) {
                    p = i
                    break
                }
            }
            for (j in options2Items[p].indices) {
                if (options2Items[p][j].name == city) {
                    c = j
                    break
                }
            }
            for (k in options3Items[p][c].indices) {
                if (options3Items[p][c][k].name == area) {
                    a = k
                    break
                }
            }
            emitter.onNext(true)
            emitter.onComplete()
        }, BackpressureStrategy.DROP)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> { streetList(options3Items[p][c][a].id, listener) })

    }


    /**
     * The listener gets the streets only when the status is true; otherwise nothing is reported.
     */
    fun streetList(id: Int, listener: (streets: ArrayList<Street>) -> Unit) {
        ServiceGenerator.areaService()
            .streets(id)
            .compose(RxSchedulers.applySchedulers())
            ?.subscribeWith(object : RxSubscriber<CommonResponse<ArrayList<Street>>>() {
                override fun _onNext(t: CommonResponse<ArrayList<Street>>) {
                    if (t.status) {
                        listener(t.data)
                    }
                }
            })

    }

    /**
     * get current gift
     */
    fun gift(listener: (gift: Gift) -> Unit) {
        // Reads the gift from the config service and hands it to the listener on success.
        ServiceGenerator.configService()
            .gift()
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(object : RxSubscriber<CommonResponse<Gift>>() {
                override fun _onNext(t: CommonResponse<Gift>) {
                    if (t.status) {
                        listener(t.data)
                    }
                }
            })
    }

    /**
     * Asks the user service instead and toasts the server message whatever the status.
     */
    fun gift() {
        ServiceGenerator.userService()
            .gift()
            .compose(RxSchedulers.applySchedulers())
            .subscribeWith(object : RxSubscriber<CommonResponse<Any>>() {
                override fun _onNext(t: CommonResponse<Any>) {
                    ToastUtils.toast(t.message)
                }
            })
    }

}
