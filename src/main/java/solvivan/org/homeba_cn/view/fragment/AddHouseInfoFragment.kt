/*
 * House details form that returns its result as a HouseInfoEvent posted on EventBus. The same
 * event type comes back in as a Parcelable argument to prefill an edit. Region comes from a
 * three-level picker over data loaded in initData, and the move-in date from a year-and-month
 * picker. Both pickers are built on first use, reused after that, and dismissed when the fragment
 * is destroyed.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.common.OBJ
import solvivan.org.homeba_cn.data.domain.Area
import solvivan.org.homeba_cn.data.domain.City
import solvivan.org.homeba_cn.data.domain.HouseInfoEvent
import solvivan.org.homeba_cn.data.domain.Province
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.AddHouseInfoPresenter
import solvivan.org.homeba_cn.utils.DateFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.AddHouseInfoView
import kotlinx.android.synthetic.main.fragment_add_house_info.*
import java.text.DecimalFormat

/**
 * 房屋信息：所在地（省市区）、楼盘、户型、面积、入住时间、介绍；保存时发出 HouseInfoEvent
 */
class AddHouseInfoFragment : BaseFragment<HomeActivity, AddHouseInfoPresenter>(), AddHouseInfoView {
    /**
     * Values to prefill; null when adding.
     */
    private var houseInfo: HouseInfoEvent? = null
    /**
     * Prefill and the picker always set all three together, so save checks only province.
     */
    private var province: Province? = null
    private var city: City? = null
    private var region: Area? = null
    private var options1Items = arrayListOf<Province>()
    private var options2Items = arrayListOf<ArrayList<City>>()
    private var options3Items = arrayListOf<ArrayList<ArrayList<Area>>>()
    /**
     * Kept after the first build so later taps reopen the same picker.
     */
    private var pvCity: OptionsPickerView<Any>? = null
    private var pvTime: TimePickerView? = null

    override val resId: Int
        get() = R.layout.fragment_add_house_info

    override fun initPresenter() = AddHouseInfoPresenter(this)

    override fun handleArguments(args: Bundle) {
        houseInfo = args.getParcelable(OBJ)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener { back() }
        houseInfo?.let {
            province = it.province
            city = it.city
            region = it.region
            // The three names are joined without separators.
            tvCity.text = it.province.pickerViewText + it.city.pickerViewText + it.region.pickerViewText
            etBuilding.setText(it.building)
            etHouseType.setText(it.house_type)
            // At most two decimals: 88.0 shows "88" and 88.5 shows "88.5".
            etHouseArea.setText(DecimalFormat("0.##").format(it.house_area))
            tvIntoDate.text = it.into_date
            etDesc.setText(it.description)
        }
        cityChoiceContainer.setOnClickListener {
            closeKeyBoard()
            showCityPicker()
        }
        intoDateContainer.setOnClickListener {
            closeKeyBoard()
            showTimePicker()
        }
        forward.setOnClickListener { save() }
    }

    override fun initData() {
        DataManager.cityList { data1, data2, data3 ->
            options1Items = data1
            options2Items = data2
            options3Items = data3
        }
    }

    private fun save() {
        closeKeyBoard()
        // Empty or non-numeric text gives null, which fails the check below.
        val area = etHouseArea.text.toString().toFloatOrNull()
        // Every field is required, the area must be above zero, and the date text is only filled
        // by the picker or by prefill.
        if (province == null || etBuilding.text.isBlank() || etHouseType.text.isBlank() || area == null || area <= 0
                || tvIntoDate.text.isEmpty() || etDesc.text.isBlank()) {
            ToastUtils.toast(R.string.please_complete_house_info)
            return
        }
        // city and region are non-null whenever province is, because they are always set together.
        EventBus.post(HouseInfoEvent(province!!, city!!, region!!, etBuilding.text.toString().trim(),
                etHouseType.text.toString().trim(), area, tvIntoDate.text.toString(), etDesc.text.toString().trim()))
        back()
    }

    private fun showCityPicker() {
        // With no data yet the tap does nothing and the picker is not built, so it can be built
        // once the data arrives.
        if (options1Items.isEmpty()) return
        if (pvCity == null) {
            // The listener indexes the current lists at the time of selection.
            pvCity = OptionsPickerView.Builder(mActivity, OptionsPickerView.OnOptionsSelectListener { o1, o2, o3, _ ->
                province = options1Items[o1]
                city = options2Items[o1][o2]
                region = options3Items[o1][o2][o3]
                tvCity.text = province!!.pickerViewText + city!!.pickerViewText + region!!.pickerViewText
            }).build()
            pvCity?.setPicker(options1Items, options2Items, options3Items)
        }
        pvCity?.show()
    }

    private fun showTimePicker() {
        if (pvTime == null) {
            // Only the year and month wheels are enabled; the yyyy-MM text is what the event
            // carries and prefill shows back.
            pvTime = TimePickerView.Builder(mActivity, TimePickerView.OnTimeSelectListener { date, _ ->
                tvIntoDate.text = DateFormatter.format(date, "yyyy-MM")
            }).setType(booleanArrayOf(true, true, false, false, false, false)).build()
        }
        pvTime?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any open picker dialog along with the fragment.
        pvCity?.dismiss()
        pvTime?.dismiss()
    }

    companion object {
        /**
         * data may be null for a new entry; it is stored under OBJ for handleArguments.
         */
        fun instance(data: HouseInfoEvent?) = AddHouseInfoFragment().apply {
            arguments = Bundle().apply { putParcelable(OBJ, data) }
        }
    }
}
