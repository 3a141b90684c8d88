/*
 * Form to add or edit a shipping address, with the mode set by the Address argument: null adds,
 * otherwise the fields are prefilled and save updates that id. Province, city and area come from a
 * three-level picker over lists that initData loads. The street comes from a list fetched for the
 * chosen area, and picking a new area clears it. On success an AddressEvent is posted and the page
 * closes.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.domain.Area
import solvivan.org.homeba_cn.data.domain.City
import solvivan.org.homeba_cn.data.domain.Province
import solvivan.org.homeba_cn.data.domain.Street
import solvivan.org.homeba_cn.data.event.AddressEvent
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.AddAddressPresenter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.AddAddressView
import com.bigkoo.pickerview.OptionsPickerView
import kotlinx.android.synthetic.main.fragment_add_address.*

/**
 * 新增、编辑收货地址：省市区从城市列表选，街道从所选区的街道列表选
 */
class AddAddressFragment : BaseFragment<HomeActivity, AddAddressPresenter>(), AddAddressView {

    companion object {
        /**
         * The address may be null for add mode; it is stored under "obj", which handleArguments
         * reads.
         */
        fun instance(address: Address?): AddAddressFragment {
            val args = Bundle()
            args.putSerializable("obj", address)
            val fragment = AddAddressFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Null means add mode; otherwise it supplies the id used for the update.
    private var mAddress: Address? = null
    // Region parts as plain names, where empty means not chosen; area decides whether the street
    // picker and save go ahead.
    private var province = ""
    private var city = ""
    private var area = ""
    private var street = ""
    // Empty until the DataManager.cityList callback fills it, so the pickers do nothing before
    // that.
    private var options1Items = arrayListOf<Province>()
    // Aligned by picker index: options2Items[p] are the cities of province p, and
    // options3Items[p][c] are the areas of city c in it.
    private var options2Items = arrayListOf<ArrayList<City>>()
    private var options3Items = arrayListOf<ArrayList<ArrayList<Area>>>()

    override val resId: Int
        get() = R.layout.fragment_add_address

    override fun initPresenter() = AddAddressPresenter(this)

    override fun handleArguments(args: Bundle) {
        mAddress = args.getSerializable("obj") as Address?
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        title.text = getString(if (mAddress == null) R.string.add_address else R.string.edit_address)
        back.setOnClickListener { back() }
        forward.visibility = View.VISIBLE
        forward.text = getString(R.string.save)
        forward.setOnClickListener { save() }
        mAddress?.let {
            etName.setText(it.name)
            etPhone.setText(it.phone)
            etAddress.setText(it.address)
            // is_default 1 ticks the box; save writes 1 or 0 back.
            cbDefault.isChecked = it.is_default == 1
            // Null parts become empty strings, so the concatenation and the empty checks stay
            // valid.
            province = it.province ?: ""
            city = it.city ?: ""
            area = it.area ?: ""
            street = it.street ?: ""
            // Names are joined without separators, so parts A, B and C show "ABC".
            tvArea.text = province + city + area
            tvStreet.text = street
        }
        areaChoiceContainer.setOnClickListener {
            closeKeyBoard()
            // Taps are ignored until the city data has arrived.
            if (options1Items.isNotEmpty()) showAreaPicker()
        }
        streetChoiceContainer.setOnClickListener {
            closeKeyBoard()
            // The street list needs an area; in edit mode the prefilled area counts.
            if (options1Items.isNotEmpty() && !TextUtils.isEmpty(area)) {
                // Fetches streets for the current names and opens the picker from the callback.
                DataManager.prepareStreetData(province, city, area) { showStreetPicker(it) }
            }
        }
    }

    override fun initData() {
        // Replaces all three lists together so their indices stay aligned.
        DataManager.cityList { data1, data2, data3 ->
            options1Items = data1
            options2Items = data2
            options3Items = data3
        }
    }

    private fun showAreaPicker() {
        val picker = OptionsPickerView.Builder(mActivity, OptionsPickerView.OnOptionsSelectListener { o1, o2, o3, _ ->
            province = options1Items[o1].pickerViewText
            city = options2Items[o1][o2].pickerViewText
            area = options3Items[o1][o2][o3].pickerViewText
            // The old street belongs to the previous area, so it is cleared.
            street = ""
            tvArea.text = province + city + area
            tvStreet.text = ""
        }).build<Any>()
        picker.setPicker(options1Items, options2Items, options3Items)
        picker.show()
    }

    private fun showStreetPicker(streets: ArrayList<Street>) {
        val picker = OptionsPickerView.Builder(mActivity, OptionsPickerView.OnOptionsSelectListener { o1, _, _, _ ->
            street = streets[o1].pickerViewText
            tvStreet.text = street
        }).build<Street>()
        picker.setPicker(streets)
        picker.show()
    }

    private fun save() {
        val name = etName.text.toString()
        val phone = etPhone.text.toString()
        val address = etAddress.text.toString()
        val isDefault = if (cbDefault.isChecked) 1 else 0
        // Checks run in order and stop at the first empty field with one toast; the street is not
        // required.
        when {
            TextUtils.isEmpty(name) -> ToastUtils.toast(R.string.please_input_receiver)
            TextUtils.isEmpty(phone) -> ToastUtils.toast(R.string.please_input_phone)
            TextUtils.isEmpty(area) -> ToastUtils.toast(R.string.please_select_area)
            TextUtils.isEmpty(address) -> ToastUtils.toast(R.string.please_input_address)
            // Add mode when no address was passed in, otherwise update by the original id.
            mAddress == null -> mPresenter.saveAddress(name, province, city, area, address, "", phone, street, isDefault)
            else -> mPresenter.updateAddress(mAddress!!.id, name, province, city, area, address, "", phone, street, isDefault)
        }
    }

    //新地址：刷新列表（确认订单页用它）
    override fun saveAddressSuccess(data: Address?) {
        closeKeyBoard()
        // Type 0 carries the address returned for the new entry.
        EventBus.post(AddressEvent(data, 0))
        back()
    }

    override fun updateAddressSuccess() {
        closeKeyBoard()
        // Type 1 carries the address object that was passed in.
        EventBus.post(AddressEvent(mAddress, 1))
        back()
    }
}
