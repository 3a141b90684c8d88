/*
 * Collects the house and owner details for an application and submits them through the presenter.
 * Each detail object arrives either as an event on EventBus or as a prefill built from the record
 * returned by shareHomeStatus, and each arrival shows its ready marker. Submit goes ahead only
 * once both objects are set, and it sends the stored shareHomeId with them. Leaving while either
 * detail is set asks for confirmation first, through one dialog that is created once and then
 * reused.
 */
package solvivan.org.homeba_cn.view.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Area
import solvivan.org.homeba_cn.data.domain.City
import solvivan.org.homeba_cn.data.domain.HouseInfoEvent
import solvivan.org.homeba_cn.data.domain.OwnerInfoEvent
import solvivan.org.homeba_cn.data.domain.Province
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.SxjApplyPresenter
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.SxjApplyView
import kotlinx.android.synthetic.main.fragment_sxj_apply.*

class SxjApplyFragment : BaseFragment<HomeActivity, SxjApplyPresenter>(), SxjApplyView {

    // Stays null until house details arrive by event or by prefill. Both submit and the leave
    // check read it.
    private var mHouseInfoEvent: HouseInfoEvent? = null
    private var mOwnerInfoEvent: OwnerInfoEvent? = null
    private var confirmDialog: AlertDialog? = null
    // Stays -1 unless shareHomeStatus receives a record. It is sent to apply unchanged, so an
    // apply with no existing record carries -1.
    private var shareHomeId = -1

    companion object {
        fun instance(): SxjApplyFragment {
            return SxjApplyFragment()
        }
    }

    override val resId: Int
        get() = R.layout.fragment_sxj_apply

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener {
            showConfirmDialog()
        }
        // Hands over the current value, which may still be null.
        houseInfo.setOnClickListener {
            Navigator.toHouseInfoFragment(this, mHouseInfoEvent)
        }
        ownerInfo.setOnClickListener {
            Navigator.toOwnerInfoFragment(this, mOwnerInfoEvent)
        }
        // House details are checked first, so a user missing both sees only the house toast.
        submit.setOnClickListener {
            if (mHouseInfoEvent == null) {
                ToastUtils.toast(R.string.please_add_house_info)
                return@setOnClickListener
            }
            if (mOwnerInfoEvent == null) {
                ToastUtils.toast(R.string.please_add_owner_info)
                return@setOnClickListener
            }
            if (mHouseInfoEvent == null || mOwnerInfoEvent == null) {
                return@setOnClickListener
            }
            // House fields come first, then owner fields, then shareHomeId.
            mPresenter.apply(
                    mHouseInfoEvent!!.province.id,
                    mHouseInfoEvent!!.city.id,
                    mHouseInfoEvent!!.region.id,
                    mHouseInfoEvent!!.building,
                    mHouseInfoEvent!!.house_type,
                    mHouseInfoEvent!!.house_area,
                    mHouseInfoEvent!!.into_date,
                    mHouseInfoEvent!!.description,
                    mOwnerInfoEvent!!.name,
                    mOwnerInfoEvent!!.age,
                    mOwnerInfoEvent!!.trade,
                    mOwnerInfoEvent!!.profile,
                    shareHomeId
            )
        }
    }

    // Each later event replaces the stored value, so the newest edit wins. The status request runs
    // after both subscriptions exist, and its answer comes back through shareHomeStatus.
    override fun initData() {
        addSubscription(EventBus
                .toObservable(HouseInfoEvent::class.java)
                .subscribe {
                    mHouseInfoEvent = it
                    houseInfoReady.visibility = View.VISIBLE
                })
        addSubscription(EventBus
                .toObservable(OwnerInfoEvent::class.java)
                .subscribe {
                    mOwnerInfoEvent = it
                    ownerInfoReady.visibility = View.VISIBLE
                })
        mPresenter.shareHomeStatus()
    }

    // Refreshes user info and shows the success dialog. pop runs right after the dialog is shown,
    // not when it is dismissed.
    override fun applySuccess() {
        DataManager.fetchUserInfo()
        DialogUtils.alertDialog(
                mActivity,
                getString(R.string.apply_sxj_success),
                getString(R.string.apply_sxj_success_desc), {
        })
        pop()
    }

    // A null record changes nothing. Otherwise the id and location objects are built first, and
    // each detail object is filled only when all of its text fields are present.
    override fun shareHomeStatus(data: ShareHome?) {
        if (data != null) {
            shareHomeId = data.id
            val province = Province()
            province.name = data.province
            province.id = data.province_id

            val city = City()
            city.name = data.city
            city.id = data.city_id

            val area = Area()
            area.id = data.region_id
            area.name = data.region

            // house_area is not checked here. For example, building "A" with an empty house_type
            // leaves mHouseInfoEvent unset and its marker hidden.
            if (!TextUtils.isEmpty(data.building)
                    && !TextUtils.isEmpty(data.house_type)
                    && !TextUtils.isEmpty(data.into_date)
                    && !TextUtils.isEmpty(data.description)) {
                mHouseInfoEvent = HouseInfoEvent(
                        province,
                        city,
                        area,
                        data.building!!,
                        data.house_type!!,
                        data.house_area,
                        data.into_date!!,
                        data.description
                )
                houseInfoReady.visibility = View.VISIBLE
            }

            // The owner prefill is independent of the house prefill, so a record can fill one side
            // and not the other.
            if (!TextUtils.isEmpty(data.name)
                    && !TextUtils.isEmpty(data.age)
                    && !TextUtils.isEmpty(data.trade)
                    && !TextUtils.isEmpty(data.profile)) {
                mOwnerInfoEvent = OwnerInfoEvent(data.name!!, data.age!!, data.trade!!, data.profile!!)
                ownerInfoReady.visibility = View.VISIBLE
            }
        }
    }

    private fun showConfirmDialog() {
        // With nothing entered, the fragment leaves at once without asking.
        if (mHouseInfoEvent == null && mOwnerInfoEvent == null) {
            pop()
        } else {
            // The dialog is built on the first leave attempt and reused afterwards.
            if (confirmDialog == null) {
                confirmDialog = DialogUtils.alertDialog(
                        mActivity,
                        getString(R.string.give_up_sxj_apply),
                        getString(R.string.keep_on), getString(R.string.give_up), {
                }, {
                    // Only the give-up choice leaves. The keep-on choice has an empty handler.
                    pop()
                })
            }
            confirmDialog?.show()
        }
    }

    override fun initPresenter(): SxjApplyPresenter = SxjApplyPresenter(this)

    // Returning true consumes the back press, so the confirmation flow decides whether to leave.
    override fun onBackPressedSupport(): Boolean {
        showConfirmDialog()
        return true
    }

    override fun onDetach() {
        super.onDetach()
        // Dismisses any open confirmation dialog once the fragment detaches from its activity.
        confirmDialog?.dismiss()
    }
}
