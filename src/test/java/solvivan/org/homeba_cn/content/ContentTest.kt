package solvivan.org.homeba_cn.content

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import org.robolectric.shadows.ShadowDialog
import solvivan.org.homeba_cn.account.AccountTest
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.waitUntil

/** Content screens, opened from the home's tabs, their cards and links, or through the Navigator from a page. */
abstract class ContentTest : AccountTest() {

    /** the feed tab's list, once its 8 cards are in */
    fun feed(): RecyclerView = home.getActivityContext().list().also { list -> waitUntil { list.rows().size == 8 } }

    /**
     * Views are looked up in the latest dialog shown, so a dialog opened later hides an earlier
     * one's views.
     */
    fun <T : View> inDialog(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)

    fun dialogText(id: Int) = inDialog<TextView>(id).text.toString()

    /** a comment on share home 1 */
    fun comment(userId: Int, content: String) = server.insert("comments", JsonObject().apply {
        // The comment's author is user_id; type and type_id tie it to share home 1.
        addProperty("user_id", userId)
        addProperty("type", "share_home")
        addProperty("type_id", 1)
        addProperty("content", content)
        addProperty("created_at", "2017-09-20 10:00")
    })
}
