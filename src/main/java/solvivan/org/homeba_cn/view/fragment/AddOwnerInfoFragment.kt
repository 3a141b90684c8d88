/*
 * Shows a form for an owner's name, age bracket, occupation and description, and pre-fills it from
 * an OwnerInfoEvent passed in the arguments bundle under "obj". Tapping the forward view checks
 * the fields in a fixed order (name, age, occupation, description) and stops at the first empty
 * one. When all four are filled, it posts a new OwnerInfoEvent on EventBus and goes back. Age is
 * not typed: it is picked from a lazily built options picker that writes the choice into tvAge.
 * Text watchers restore each field's normal hint and label colours once it is edited after a
 * failed check.
 */
package solvivan.org.homeba_cn.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.OwnerInfoEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView
import com.bigkoo.pickerview.OptionsPickerView

/**
 * 拥有者信息添加 Fragment
 */
class AddOwnerInfoFragment : BaseFragment<HomeActivity, BasePresenter<out BaseView>>() {

    /**
     * 拥有者信息
     */
    private var ownerInfoEvent: OwnerInfoEvent? = null

    //年龄选择器
    private var pvAge: OptionsPickerView<Any>? = null

    /**
     * Age brackets shown by the picker. The picker's selected index reads straight into this list,
     * so its order is both what the user sees and the exact text saved as age.
     */
    private var options1Items = arrayListOf("60后", "65后", "70后", "75后", "80后", "85后", "90后", "95后", "00后")

    override val resId: Int
        get() = R.layout.fragment_add_owner_info

    override fun handleArguments(args: Bundle) {
        // Reads the same "obj" key that instance() writes. A null result leaves ownerInfoEvent
        // null, so initView skips pre-filling and the form starts blank.
        ownerInfoEvent = args.getParcelable<OwnerInfoEvent>("obj")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            closeKeyBoard()
            back()
        }

        requireView().findViewById<TextView>(R.id.title).setText(requireContext().getString(R.string.owner_info))

        requireView().findViewById<TextView>(R.id.forward).setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.forward).setText(requireContext().getString(R.string.save))
        // Runs only when an existing event was passed in. After filling the name, the cursor is
        // moved to the end of that text.
        ownerInfoEvent?.let {
            requireView().findViewById<EditText>(R.id.etName).setText(it.name)
            requireView().findViewById<EditText>(R.id.etName).setSelection(requireView().findViewById<EditText>(R.id.etName).getText().length)
            requireView().findViewById<TextView>(R.id.tvAge).setText(it.age)
            requireView().findViewById<EditText>(R.id.etOccupation).setText(it.trade)
            requireView().findViewById<EditText>(R.id.etDesc).setText(it.profile)
        }

        requireView().findViewById<TextView>(R.id.forward).setOnClickListener {
            closeKeyBoard()
            val name = requireView().findViewById<EditText>(R.id.etName).getText().toString()
            // Whitespace-only input counts as empty, so "  " fails this check. The return ends the
            // click handler, so only the first empty field is flagged at a time.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                // Clearing must come before the orange styling. setText fires the TextWatcher
                // below, which resets the hint and label colours, so clearing afterwards would
                // undo the error style.
                requireView().findViewById<EditText>(R.id.etName).setText("")
                requireView().findViewById<TextView>(R.id.tvName).setTextColor(resources.getColor(R.color.text_orange))
                requireView().findViewById<EditText>(R.id.etName).setHintTextColor(resources.getColor(R.color.text_orange))
                requireView().findViewById<EditText>(R.id.etName).setHint("! " + requireContext().getString(R.string.input_name))
                requireView().findViewById<EditText>(R.id.etName).requestFocus()
                return@setOnClickListener
            } else {
                val age = requireView().findViewById<TextView>(R.id.tvAge).getText().toString()
                // Age is only set by the picker, so it is not trimmed. Failure shows a toast
                // instead of an orange hint because tvAge is a TextView filled by the picker
                // rather than an input field.
                if (TextUtils.isEmpty(age)) {
                    ToastUtils.toast(R.string.input_age)
                    return@setOnClickListener
                }
                val trade = requireView().findViewById<EditText>(R.id.etOccupation).getText().toString()
                if (TextUtils.isEmpty(trade) || TextUtils.isEmpty(trade.trim())) {
                    requireView().findViewById<EditText>(R.id.etOccupation).setText("")
                    requireView().findViewById<TextView>(R.id.tvOccupation).setTextColor(resources.getColor(R.color.text_orange))
                    requireView().findViewById<EditText>(R.id.etOccupation).setHintTextColor(resources.getColor(R.color.text_orange))
                    requireView().findViewById<EditText>(R.id.etOccupation).setHint("! " + requireContext().getString(R.string.input_occupation))
                    requireView().findViewById<EditText>(R.id.etOccupation).requestFocus()
                    return@setOnClickListener
                }
                val profile = requireView().findViewById<EditText>(R.id.etDesc).getText().toString()
                if (TextUtils.isEmpty(profile) || TextUtils.isEmpty(profile.trim())) {
                    requireView().findViewById<EditText>(R.id.etDesc).setText("")
                    requireView().findViewById<TextView>(R.id.tvDesc).setTextColor(resources.getColor(R.color.text_orange))
                    requireView().findViewById<EditText>(R.id.etDesc).setHintTextColor(resources.getColor(R.color.text_orange))
                    requireView().findViewById<EditText>(R.id.etDesc).setHint("! " + requireContext().getString(R.string.input_owner_desc))
                    requireView().findViewById<EditText>(R.id.etDesc).requestFocus()
                    return@setOnClickListener
                }
                // The posted values are the raw field texts, so leading or trailing spaces around
                // a non-blank name or occupation are kept. The result reaches other code only
                // through subscribers to this event.
                EventBus.post(OwnerInfoEvent(name, age, trade, profile))
                back()
            }
        }

        // On every edit, resets the name hint and label to their normal colours and hint text,
        // undoing the orange error style set by the save check.
        requireView().findViewById<EditText>(R.id.etName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<EditText>(R.id.etName).setHintTextColor(resources.getColor(R.color.text_light))
                requireView().findViewById<EditText>(R.id.etName).setHint(requireContext().getString(R.string.input_name))
                requireView().findViewById<TextView>(R.id.tvName).setTextColor(resources.getColor(R.color.text_dark))
            }
        })

        // Same reset as for the name field, here for the occupation field and its label.
        requireView().findViewById<EditText>(R.id.etOccupation).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<EditText>(R.id.etOccupation).setHintTextColor(resources.getColor(R.color.text_light))
                requireView().findViewById<EditText>(R.id.etOccupation).setHint(requireContext().getString(R.string.input_occupation))
                requireView().findViewById<TextView>(R.id.tvOccupation).setTextColor(resources.getColor(R.color.text_dark))
            }
        })

        // Same reset as for the name field, here for the description field and its label.
        requireView().findViewById<EditText>(R.id.etDesc).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<EditText>(R.id.etDesc).setHintTextColor(resources.getColor(R.color.text_light))
                requireView().findViewById<EditText>(R.id.etDesc).setHint(requireContext().getString(R.string.input_owner_desc))
                requireView().findViewById<TextView>(R.id.tvDesc).setTextColor(resources.getColor(R.color.text_dark))
            }
        })

        // Hides the keyboard first so the picker is not covered when it opens.
        requireView().findViewById<LinearLayout>(R.id.age).setOnClickListener {
            closeKeyBoard()
            showAgePickerView()
        }

        // Gives the name field focus and opens the keyboard as soon as the form is shown.
        requireView().findViewById<EditText>(R.id.etName).requestFocus()
        openKeyBoard()
    }

    override fun initData() {
    }

    /**
     * 年龄选择器
     */
    private fun showAgePickerView() {
        // The picker is built on first use and reused afterwards. Its callback writes
        // options1Items[options1] into tvAge, so choosing index 4 shows "80后". setSelectOptions(5)
        // preselects index 5, "85后". With setOutSideCancelable(false), tapping outside the picker
        // does not close it.
        if (pvAge == null) {
            pvAge = OptionsPickerView.Builder(context, OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                requireView().findViewById<TextView>(R.id.tvAge).setText(options1Items[options1])
            }).setCancelColor(resources.getColor(R.color.text_dark))
                    .setSubmitColor(resources.getColor(R.color.text_dark))
                    .setDividerColor(resources.getColor(R.color.gray))
                    .setTextColorCenter(Color.BLACK)
                    .setContentTextSize(16)
                    .setSelectOptions(5)
                    .setOutSideCancelable(false)
                    .build()

            // The options list is attached once, right after build and before the first show, so
            // later show calls reuse the same list and selection state.
            pvAge?.setPicker(options1Items)
        }
        pvAge?.show()
    }

    companion object {
        /**
         * @param data
         * @return A new instance of fragment
         */
        fun instance(data: OwnerInfoEvent?): AddOwnerInfoFragment {
            // Stores data under "obj", the key handleArguments reads. data may be null, which
            // opens an empty form for a new owner.
            val fragment = AddOwnerInfoFragment()
            val args = Bundle()
            args.putParcelable("obj", data)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the picker only if it was built, so an open picker is not left showing after
        // the fragment is destroyed.
        pvAge?.dismiss()
    }
}
