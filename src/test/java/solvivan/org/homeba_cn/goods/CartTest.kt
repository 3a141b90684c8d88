/*
 * Drives the cart through the UI against the test server: the pre-buy dialog that adds to the cart
 * or buys now, the cart list with its selection and total, editing and deleting items, paging, and
 * load errors. Each test signs in or first writes rows into the server's "carts" table, then opens
 * a screen with the GoodsTest helpers. It acts on views and dialogs, then checks both what the
 * screen shows and what the server stored. The signed-in user starts with one cart row, goods 1 in
 * colour 11 with count 1, so most expectations build on it. Dialog steps read Robolectric's latest
 * dialog, so each step assumes the dialog just opened is the newest one.
 */
package solvivan.org.homeba_cn.goods

import android.app.Dialog
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.net.UrlManager
import solvivan.org.homeba_cn.failLoadingMoreThenRetry
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.openTab
import solvivan.org.homeba_cn.pull
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.settle
import solvivan.org.homeba_cn.text
import solvivan.org.homeba_cn.view.fragment.CartFragment
import solvivan.org.homeba_cn.view.fragment.ConfirmOrderFragment
import solvivan.org.homeba_cn.view.fragment.GoodsDetailFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.waitUntil
import solvivan.org.homeba_cn.view.widgets.MyDialog

class CartTest : GoodsTest() {

    /**
     * Robolectric keeps the last shown dialog as the latest even after it is dismissed, which is
     * why tests can check isShowing on it after a tap.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Reads a TextView of the latest dialog by id; an id missing from the dialog's layout makes
     * the text access throw.
     */
    private fun dialogText(id: Int) = dialog().findViewById<TextView>(id).text.toString()

    /**
     * Every server cart row as [goods_id, color_id, count], in the server's order, so a whole cart
     * compares against a literal such as [[1, 11, 1], [1, 12, 3]].
     */
    private fun carts() = server.list("carts").map { listOf(it["goods_id"].asInt, it["color_id"].asInt, it["count"].asInt) }

    /**
     * Writes a cart row for user 1 straight into the server, bypassing the app.
     */
    private fun addToCart(goodsId: Int, colorId: Int, count: Int) = server.insert("carts", JsonObject().apply {
        addProperty("user_id", 1)
        addProperty("goods_id", goodsId)
        addProperty("color_id", colorId)
        addProperty("count", count)
    })

    /** the goods tab's cart button; the cart, once loaded */
    private fun openCart(rows: Int): RecyclerView {
        // Reaches the cart through the goods tab's cart button, so that tab's fragment must
        // already have a view.
        home.openTab(R.id.tabGoods).view!!.findViewById<View>(R.id.shoppingCart).performClick()
        assertTrue(top() is CartFragment)
        val list = top().list()
        // Waits for exactly this many rows; the paging test passes 10 because only the first page
        // of ten arrives at first.
        waitUntil { list.rows().size == rows }
        return list
    }

    @Test
    fun thePreBuyDialogPicksColourAndCountAndAddsToTheCart() {
        signIn()
        openGoods(0)
        // Waits for the badge to count the one existing row before adding, so the later "2" can
        // only come from this add.
        waitUntil { text(R.id.tvCartCount) == "1" }
        click(R.id.tvAdd2cart)
        assertTrue(dialog() is MyDialog)
        // Goods 1 costs ¥2599 and the dialog opens at count 1, so the unit line, total and count
        // all reflect one piece.
        assertEquals(listOf("加入购物车", "¥2599x1", "¥2599", "1"), listOf(R.id.preBuyTitle, R.id.prePrice, R.id.preBuyPrice, R.id.preCount).map { dialogText(it) })
        val colours = dialog().findViewById<ViewGroup>(R.id.preColorContainer)
        assertEquals(listOf(true, false), (0..1).map { colours.getChildAt(it).isSelected })
        // Picking the second colour, then minus at count 1, leaves the count at 1: it does not go
        // below one.
        colours.getChildAt(1).performClick()
        dialog().findViewById<View>(R.id.preMinus).performClick()
        assertEquals("1", dialogText(R.id.preCount))
        // Two plus taps make the count 3, so the total is 3 × 2599 = 7797.
        repeat(2) { dialog().findViewById<View>(R.id.prePlus).performClick() }
        assertEquals(listOf("¥2599x3", "¥7797", "3"), listOf(R.id.prePrice, R.id.preBuyPrice, R.id.preCount).map { dialogText(it) })
        dialog().findViewById<View>(R.id.preActionBuy).performClick()
        assertFalse(dialog().isShowing)
        // The badge counts cart rows rather than pieces: the new colour adds a second row, so it
        // reads 2 although the pieces total 4.
        waitUntil { toast() == "已加入购物车" && text(R.id.tvCartCount) == "2" }
        // The existing row is untouched and the new colour becomes a separate row rather than
        // being merged into it.
        assertEquals(listOf(listOf(1, 11, 1), listOf(1, 12, 3)), carts())
    }

    @Test
    fun buyNowUsesTheSameDialogAndAddsNothing() {
        signIn()
        openGoods(3)
        click(R.id.tvBuy)
        // Buy now opens the same dialog under its own title; goods 3 in the list is priced ¥999.
        assertEquals(listOf("立即购买", "¥999x1"), listOf(R.id.preBuyTitle, R.id.prePrice).map { dialogText(it) })
        dialog().findViewById<View>(R.id.preActionBuy).performClick()
        assertFalse(dialog().isShowing)
        // Buying now leaves the server cart exactly as it was.
        assertEquals(listOf(listOf(1, 11, 1)), carts())
    }

    @Test
    fun addingAndTheCartAskForSignInWhenSignedOut() {
        // Signed out, both the add button and the cart entry lead to sign-in; back returns to the
        // detail for the next button.
        openGoods(0)
        for (button in listOf(R.id.tvAdd2cart, R.id.cartContainer)) {
            click(button)
            assertTrue(top() is SignInFragment)
            home.onBackPressed()
        }
    }

    @Test
    fun theCartTotalsSelectedItemsOnSaleAndAnItemOpensItsGoods() {
        // Two more rows make three: the existing goods 1, goods 2, and goods 4 with count 3.
        addToCart(2, 21, 2)
        addToCart(4, 41, 3)
        signIn()
        val list = openCart(3)
        assertEquals(listOf("橡木餐桌", "布艺沙发", "羊毛地毯"), list.rows().map { (it as Cart).title })
        assertEquals(listOf("原木色", "x1", "¥2599"), listOf(R.id.tvCartColor, R.id.tvCartCount, R.id.tvCartPrice).map { list.row(0).text(it) })
        // The second row shows its state tag; it is the one not on sale, as the totals below show.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(0, 1).map { list.row(it).findViewById<View>(R.id.tvState).visibility })
        val total = { text(R.id.tvCartTotal) }
        val all = view(R.id.ivCartSelectAll)
        // Selecting row 0 gives 1 × 2599.
        list.row(0).findViewById<View>(R.id.ivCartSelect).performClick()
        assertEquals("¥2599", total())
        // Row 1 is not on sale, so selecting it changes neither the total nor the select-all
        // state.
        list.row(1).findViewById<View>(R.id.ivCartSelect).performClick()
        assertEquals("¥2599", total())
        assertFalse(all.isSelected)
        // Row 2 adds 3 × 999 = 2997, so the total is 2599 + 2997 = 5596.
        list.row(2).findViewById<View>(R.id.ivCartSelect).performClick()
        assertEquals("¥5596", total())
        // all on sale selected
        assertTrue(all.isSelected)
        // "all", when all are selected, unselects them; again, selects all
        click(R.id.tvCartSelectAll)
        // With nothing selected the total is blank rather than ¥0.
        assertEquals("", total())
        assertTrue(list.rows().none { (it as Cart).isSelected })
        Thread.sleep(250)
        click(R.id.tvCartSelectAll)
        assertEquals("¥5596", total())
        // Select-all marks every row, including the one not on sale, yet the total still counts
        // only rows 0 and 2.
        assertTrue(list.rows().all { (it as Cart).isSelected })
        list.row(2).performClick()
        // Tapping a row opens that goods' detail.
        waitUntil { top() is GoodsDetailFragment && text(R.id.goodsTitle) == "羊毛地毯" }
    }

    @Test
    fun editingChangesColourAndCount() {
        signIn()
        // The single row is goods 1 in colour 11 with count 1.
        val list = openCart(1)
        list.row(0).findViewById<View>(R.id.tvEdit).performClick()
        waitUntil { dialog() is MyDialog }
        assertEquals("橡木餐桌", dialogText(R.id.preTitle))
        // Second colour and one plus give count 2 at ¥2599 each.
        dialog().findViewById<ViewGroup>(R.id.preColorContainer).getChildAt(1).performClick()
        dialog().findViewById<View>(R.id.prePlus).performClick()
        assertEquals("¥2599x2", dialogText(R.id.prePrice))
        dialog().findViewById<View>(R.id.preActionEdit).performClick()
        waitUntil { toast() == "修改成功" }
        // The row updates in place, and the server row changes colour and count instead of gaining
        // a new row.
        assertEquals(listOf("胡桃色", "x2"), listOf(R.id.tvCartColor, R.id.tvCartCount).map { list.row(0).text(it) })
        assertEquals(listOf(listOf(1, 12, 2)), carts())
        // opened again, the item's colour is the one selected; changing only the count keeps it
        list.row(0).findViewById<View>(R.id.tvEdit).performClick()
        waitUntil { dialog() is MyDialog && dialog().isShowing }
        assertEquals(listOf(false, true), (0..1).map { dialog().findViewById<ViewGroup>(R.id.preColorContainer).getChildAt(it).isSelected })
        dialog().findViewById<View>(R.id.prePlus).performClick()
        dialog().findViewById<View>(R.id.preActionEdit).performClick()
        // The count goes from 2 to 3 with colour 12 kept.
        waitUntil { carts() == listOf(listOf(1, 12, 3)) }
    }

    @Test
    fun editingAnItemWhoseColourIsGoneAsksForOne() {
        // Drops goods 1's first colour, the one the cart row uses, so the row's colour no longer
        // exists.
        server.byId("goods", 1)!!.getAsJsonArray("colors").remove(0)
        signIn()
        val list = openCart(1)
        list.row(0).findViewById<View>(R.id.tvEdit).performClick()
        waitUntil { dialog() is MyDialog && dialog().isShowing }
        // With no listed colour matching the row, nothing is preselected and saving is refused
        // with a toast.
        dialog().findViewById<View>(R.id.preActionEdit).performClick()
        assertEquals("请选择颜色", toast())
        dialog().findViewById<ViewGroup>(R.id.preColorContainer).getChildAt(0).performClick()
        dialog().findViewById<View>(R.id.preActionEdit).performClick()
        // The only colour left is 12; the count stays 1.
        waitUntil { carts() == listOf(listOf(1, 12, 1)) }
    }

    @Test
    fun buyingGoodsWithoutColoursOrPicturesOpensTheOrder() {
        // Goods 4 loses its colours and pictures, yet buying still goes straight to the
        // confirmation.
        server.byId("goods", 4)!!.apply { remove("colors"); remove("pictures") }
        signIn()
        openGoods(3)
        click(R.id.tvBuy)
        dialog().findViewById<View>(R.id.preActionBuy).performClick()
        assertTrue(top() is ConfirmOrderFragment)
        // The order total is the single item's ¥999.
        waitUntil { text(R.id.tvGoodsTotalPrice) == "¥999" }
    }

    @Test
    fun refreshingACartEmptiedElsewhereClearsItsItemsAndTotal() {
        signIn()
        val list = openCart(1)
        list.row(0).findViewById<View>(R.id.ivCartSelect).performClick()
        assertEquals("¥2599", text(R.id.tvCartTotal))
        // Empties the cart on the server; the list still shows the old row until the pull.
        server.remove("carts", server.byId("carts", 1)!!)
        pull(view(R.id.swipeRefresh))
        waitUntil { view(R.id.tvEmpty).visibility == View.VISIBLE }
        // The refresh clears both the rows and the selected total, not only showing the empty
        // view.
        assertEquals(listOf("0", ""), listOf(list.rows().size.toString(), text(R.id.tvCartTotal)))
    }

    @Test
    fun deletingWhatTheDetailsEmptyBadgeMissedKeepsItEmpty() {
        // Starts from an empty cart, so the detail's badge is blank.
        server.remove("carts", server.byId("carts", 1)!!)
        signIn()
        openGoods(0)
        assertEquals("", text(R.id.tvCartCount))
        // added on another device
        addToCart(4, 41, 1)
        // The cart opened from the detail loads the row added on the server, which the badge never
        // counted.
        click(R.id.cartContainer)
        val list = top().list()
        waitUntil { list.rows().size == 1 }
        // an error no subscriber takes would end the app
        val crashes = ArrayList<Throwable>()
        // Collects any error RxJava would send to its global handler; the finally resets the
        // handler so later tests get the default again.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            confirmDelete(list, DialogInterface.BUTTON_NEGATIVE)
            waitUntil { list.rows().isEmpty() }
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
        // No undelivered error came from the delete.
        assertEquals(emptyList<Throwable>(), crashes)
        home.onBackPressed()
        // Back on the detail, the badge is still blank after the delete.
        assertEquals("", text(R.id.tvCartCount))
    }

    /**
     * Taps the first row's delete, checks the confirmation's question, then taps the given button;
     * here the negative button deletes and the positive one keeps the item.
     */
    private fun confirmDelete(list: RecyclerView, button: Int) {
        list.row(0).findViewById<View>(R.id.tvDelete).performClick()
        val confirm = dialog() as AlertDialog
        assertEquals("确定删除这件商品吗？", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(button).performClick()
    }

    @Test
    fun deletingAfterTheConfirmDialogRemovesTheItem() {
        // Two rows: goods 1, then goods 4 with count 3.
        addToCart(4, 41, 3)
        signIn()
        val list = openCart(2)
        // keep it
        confirmDelete(list, DialogInterface.BUTTON_POSITIVE)
        assertEquals(2, carts().size)
        confirmDelete(list, DialogInterface.BUTTON_NEGATIVE)
        waitUntil { list.rows().size == 1 }
        // The first row, goods 1, was the one deleted.
        assertEquals(listOf(listOf(4, 41, 3)), carts())
        confirmDelete(list, DialogInterface.BUTTON_NEGATIVE)
        // Deleting the last row shows the empty view.
        waitUntil { view(R.id.tvEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun checkingOutWithNothingSelectedSaysSo() {
        signIn()
        val list = openCart(1)
        click(R.id.actionBuy)
        // Buying with nothing selected only shows a toast asking to choose goods.
        assertEquals("请选择要购买的商品", toast())
        list.row(0).findViewById<View>(R.id.ivCartSelect).performClick()
        Thread.sleep(350)
        // Clears recorded toasts so the earlier one is not read again; null then means buying
        // raised no toast.
        ShadowToast.reset()
        click(R.id.actionBuy)
        assertEquals(null, toast())
    }

    @Test
    fun theCartComesByPageAndAFailedPageIsAskedForAgain() {
        // Eleven rows plus the existing one make twelve, two more than the first page of ten.
        repeat(11) { addToCart(2, 21, 1) }
        signIn()
        val list = openCart(10)
        settle()
        list.failLoadingMoreThenRetry(server.url)
        // After the retried page the list holds all twelve rows.
        waitUntil { list.rows().size == 12 }
        // Row ids match the server's order one for one, so no row was repeated or skipped across
        // pages.
        assertEquals(server.list("carts").map { it["id"].asInt }, list.rows().map { (it as Cart).id })
    }

    @Test
    fun aFailedLoadShowsTheErrorViewAndRetryLoadsAgain() {
        signIn()
        // Points the app at an address it cannot load from, so the cart load fails.
        UrlManager.setHosts(listOf("http://127.0.0.1:1/api/"))
        home.openTab(R.id.tabGoods).view!!.findViewById<View>(R.id.shoppingCart).performClick()
        waitUntil { view(R.id.errorView).visibility == View.VISIBLE }
        // Restores the test server so the retry can succeed.
        UrlManager.setHosts(listOf(server.url))
        click(R.id.tvRetry)
        waitUntil { top().list().rows().size == 1 }
        // A successful load hides the error view again.
        assertEquals(View.GONE, view(R.id.errorView).visibility)
    }
}
