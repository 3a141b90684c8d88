package solvivan.org.homeba_cn.account

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.event.AddressEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.AddAddressFragment
import solvivan.org.homeba_cn.view.fragment.AddressFragment
import solvivan.org.homeba_cn.waitUntil

class AddressTest : AccountTest() {

    /**
     * Positions without a bound view holder are dropped by mapNotNull, so the size counts only
     * rows that have views.
     */
    private fun rows() = find<RecyclerView>(R.id.recyclerView).let { list ->
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun row(i: Int, id: Int): View = rows()[i].findViewById(id)

    private fun rowText(i: Int) = (row(i, R.id.tvAddress) as TextView).text.toString()

    /**
     * User 1 is the one signIn uses by default, so these are the records the screen lists.
     */
    private fun mine() = server.list("addresses").filter { it["user_id"].asInt == 1 }

    /**
     * from goes to the Navigator as given: 0 for managing, 1 in the order test, where tapping a
     * row returns it. count is the number of rows expected.
     */
    private fun openList(from: Int = 0, count: Int = 2) {
        signIn()
        Navigator.toAddressManagement(page, from)
        // the list loads twice (its load and the pull it starts): both answers land before a row is touched
        waitUntil { top() is AddressFragment && rows().size == count && server.requests.count { it == "GET api/account/addresses" } == 2 }
        settle()
    }

    @Test
    fun aNewAddressIsAddedWithAreaAndStreetFromTheServersCities() {
        openList()
        assertEquals("上海 上海市 黄浦区 南京东路街道 南京东路 1 号", rowText(0))
        click(R.id.actionAddAddress)
        assertTrue(top() is AddAddressFragment)
        click(R.id.forward)
        // Submitting the empty form only shows the toast and stays on the page.
        assertEquals("请输入收货人", toast())
        type(R.id.etName, "大巴")
        type(R.id.etPhone, "13900000005")
        // The area picker is opened only after the cities request, and clicked again until its
        // dialog shows.
        waitUntil { server.requests.contains("GET api/cities") }
        waitUntil { click(R.id.areaChoiceContainer); pickerShown() }
        // Wheel rows 1, 0, 0 pick the second province and its first city and area, as tvArea then
        // shows.
        pick(1, 0, 0)
        assertEquals("浙江省杭州市西湖区", text(R.id.tvArea))
        click(R.id.streetChoiceContainer)
        waitUntil { pickerShown() }
        pick(1)
        assertEquals("灵隐街道", text(R.id.tvStreet))
        type(R.id.etAddress, "灵隐路 3 号")
        click(R.id.cbDefault)
        click(R.id.forward)
        waitUntil { top() is AddressFragment && rows().size == 3 }
        val added = mine().last()
        assertEquals(listOf("大巴", "13900000005", "浙江省", "杭州市", "西湖区", "灵隐街道", "灵隐路 3 号"),
            listOf("name", "phone", "province", "city", "area", "street", "address").map { added[it].asString })
        // Of user 1's three records only the new one is default, since cbDefault was checked.
        assertEquals(listOf(0, 0, 1), mine().map { it["is_default"].asInt })
        assertTrue(row(2, R.id.cbDefaultAddress).isSelected)
    }

    /**
     * Also false when no dialog has been shown yet.
     */
    private fun pickerShown() = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun theDefaultIsSetAndAnAddressDeletedAfterConfirming() {
        openList()
        row(1, R.id.cbDefaultAddress).performClick()
        waitUntil { row(1, R.id.cbDefaultAddress).isSelected && !row(0, R.id.cbDefaultAddress).isSelected }
        assertEquals(listOf(0, 1), mine().map { it["is_default"].asInt })
        row(0, R.id.tvDelete).performClick()
        // Cancelling the confirmation keeps both rows.
        clickInDialog("取消")
        assertEquals(2, rows().size)
        row(0, R.id.tvDelete).performClick()
        clickInDialog("确定")
        waitUntil { rows().size == 1 }
        // Deleting row 0 leaves only the record with id 2.
        assertEquals(listOf(2), mine().map { it["id"].asInt })
        assertTrue(rowText(0).endsWith("北山路 2 号"))
    }

    @Test
    fun afterADeleteTheDefaultIsSetOnTheRowTapped() {
        // Adds a third address, a copy of the second with another street, so the list opens with 3
        // rows.
        server.insert("addresses", mine()[1].deepCopy().apply { addProperty("address", "北山路 3 号") })
        openList(count = 3)
        row(2, R.id.cbDefaultAddress).performClick()
        waitUntil { row(2, R.id.cbDefaultAddress).isSelected }
        row(0, R.id.tvDelete).performClick()
        clickInDialog("确定")
        waitUntil { rows().size == 2 }
        row(0, R.id.cbDefaultAddress).performClick()
        waitUntil { row(0, R.id.cbDefaultAddress).isSelected }
        assertFalse(row(1, R.id.cbDefaultAddress).isSelected)
        // After the delete, the tapped row 0 becomes the default and the former default, now row
        // 1, is cleared: 1, 0.
        assertEquals(listOf(1, 0), mine().map { it["is_default"].asInt })
    }

    @Test
    fun anEditedAddressIsSavedAndShown() {
        openList()
        row(1, R.id.tvEdit).performClick()
        assertEquals("编辑地址", text(R.id.title))
        assertEquals("浙江省杭州市西湖区", text(R.id.tvArea))
        type(R.id.etAddress, "北山路 8 号")
        click(R.id.forward)
        waitUntil { top() is AddressFragment && rows().size == 2 && rowText(1).endsWith("北山路 8 号") }
        assertEquals("北山路 8 号", mine()[1]["address"].asString)
    }

    @Test
    fun anAddressIsPickedForAnOrder() {
        // The test observer subscribes before the list opens, so it catches the event the pick
        // sends.
        val picked = EventBus.toObservable(AddressEvent::class.java).test()
        openList(1)
        rows()[1].performClick()
        // Exactly one event is sent: the picked address with id 2 and type 2, and the list closes.
        assertEquals(2, picked.values().single().data!!.id)
        assertEquals(2, picked.values().single().type)
        assertFalse(top() is AddressFragment)
    }
}
