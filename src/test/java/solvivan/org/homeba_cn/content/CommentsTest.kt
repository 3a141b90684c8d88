/*
 * Exercises the comment list of a share home and a magazine: listing, sending, reporting, deleting
 * and paging, checked against the test server's comments and reports tables. Tests reach the list
 * through Navigator or through the detail's comment count, then poll the RecyclerView's rows
 * because loading is asynchronous. The detail's tvComment count must follow each added or deleted
 * comment. Share home 1 starts with one comment, so the expected row counts are one plus whatever
 * comment() inserted.
 */
package solvivan.org.homeba_cn.content

import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.failLoadingMoreThenRetry
import solvivan.org.homeba_cn.list
import solvivan.org.homeba_cn.row
import solvivan.org.homeba_cn.rows
import solvivan.org.homeba_cn.text
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.fragment.CommentsFragment
import solvivan.org.homeba_cn.view.fragment.Report2Fragment
import solvivan.org.homeba_cn.view.fragment.ReportFragment
import solvivan.org.homeba_cn.view.fragment.SignInFragment
import solvivan.org.homeba_cn.waitUntil

class CommentsTest : ContentTest() {

    /**
     * Returns the list only once it holds exactly the given number of rows, so callers pass the
     * count they expect after their inserts.
     */
    private fun comments(rows: Int): RecyclerView {
        Navigator.toComments(page, 1, CommentsFragment.TYPE_SHARE_HOME)
        return top().list().also { list -> waitUntil { list.rows().size == rows } }
    }

    @Test
    fun aCommentFromTheShareHomeIsListedAndTheDetailCountFollows() {
        signIn()
        Navigator.openShareHomeDetail(page, 1)
        // The detail's comment count starts at the single existing comment.
        waitUntil { text(R.id.tvComment) == "1" }
        click(R.id.tvComment)
        assertTrue(top() is CommentsFragment)
        val list = top().list()
        waitUntil { list.rows().size == 1 }
        // Row 0 shows the existing comment's author and text.
        assertEquals(listOf("小巴", "阳光真好"), listOf(R.id.tvNickName, R.id.tvContent).map { list.row(0).text(it) })
        // an empty comment is not sent
        click(R.id.tvCommentSubmit)
        assertEquals("请输入评论内容", toast())
        // No POST request may have reached the server for an empty comment.
        assertTrue(server.requests.none { it.startsWith("POST") })
        type(R.id.etCommentContent, "想要同款餐桌")
        click(R.id.tvCommentSubmit)
        waitUntil { list.rows().size == 2 }
        // The new comment goes to the top of the list and the count on the detail underneath
        // becomes 2.
        assertEquals(listOf("想要同款餐桌", "2"), listOf(list.row(0).text(R.id.tvContent), text(R.id.tvComment)))
        // Back on the detail the count must still read 2.
        home.onBackPressed()
        assertEquals("2", text(R.id.tvComment))
    }

    @Test
    fun aCommentSentBeforeTheDetailHasLoadedGoesToItsMagazineOrShareHome() {
        signIn()
        // Each pair names the comment type the server row must carry and opens the matching detail
        // for id 1.
        for ((type, open) in listOf<Pair<String, () -> Unit>>("magazine" to { Navigator.openMagazine(page, 1) },
                "share_home" to { Navigator.openShareHomeDetail(page, 1) })) {
            open()
            // Typed right after opening, before the detail has loaded, yet the comment must still
            // reach the right type and id.
            type(R.id.etCommentContent, "先占个座")
            click(R.id.tvCommentSubmit)
            waitUntil { top() is CommentsFragment && top().list().rows().isNotEmpty() }
            assertEquals("先占个座", top().list().row(0).text(R.id.tvContent))
            assertTrue(server.list("comments").any { it["type"].asString == type && it["type_id"].asInt == 1 && it["content"].asString == "先占个座" })
            // Two backs close the comment list and the detail, so the next pass starts from page
            // again.
            home.onBackPressed()
            home.onBackPressed()
        }
    }

    @Test
    fun othersCommentsAreReportedWithAReasonAndOwnOnesDeleted() {
        val other = server.insert("users", com.google.gson.JsonObject().apply { addProperty("nickname", "小家") })
        comment(other["id"].asInt, "加微信买同款")
        // Two rows: the newer comment by the other user on top, then user 1's existing one.
        val list = comments(2)
        // Acting on a comment while signed out opens sign-in instead.
        list.row(0).performClick()
        assertTrue(top() is SignInFragment)
        home.onBackPressed()
        signIn()
        // Signed in as user 1, the other user's comment offers reporting (举报).
        list.row(0).performClick()
        clickInDialog("举报")
        assertTrue(top() is ReportFragment)
        click(R.id.report_qz)
        assertTrue(top() is Report2Fragment)
        click(R.id.forward)
        assertEquals("请输入举报说明", toast())
        type(R.id.etContent, "发广告")
        click(R.id.forward)
        waitToast("举报成功，我们会尽快处理")
        // Exactly one report is stored, with the reason picked on the first screen and the text
        // typed on the second.
        assertEquals(listOf("欺诈", "发广告"), server.list("reports").single().let { listOf(it["reason"].asString, it["content"].asString) })
        assertTrue(top() is CommentsFragment)
        // Row 1 is user 1's own comment, which offers deletion.
        list.row(1).performClick()
        clickInDialog("删除")
        clickInDialog("确定")
        waitUntil { list.rows().size == 1 }
        // Only the other user's comment is left on the server.
        assertEquals(listOf("加微信买同款"), server.list("comments").map { it["content"].asString })
        assertEquals("1", text(R.id.tvComment))
    }

    @Test
    fun aCommentGoneFromTheServerIsNotDeletedHere() {
        signIn()
        val list = comments(1)
        // Removed on the server after the list loaded, so the row is still on screen.
        server.remove("comments", server.list("comments")[0])
        list.row(0).performClick()
        clickInDialog("删除")
        clickInDialog("确定")
        waitToast("评论不存在")
        // The failed delete keeps the row.
        assertEquals(1, list.rows().size)
    }

    @Test
    fun moreCommentsLoadAtTheEnd() {
        // Eleven more comments, 第2条 to 第12条, make 12 in all, of which the first page shows 10.
        repeat(11) { comment(1, "第${it + 2}条") }
        val list = comments(10)
        // Newest first: the last one inserted is on top.
        assertEquals("第12条", list.row(0).text(R.id.tvContent))
        list.failLoadingMoreThenRetry(server.url)
        waitUntil { list.rows().size == 12 }
        // The count reads all 12, not only the 10 rows shown at first.
        assertEquals("12", text(R.id.tvComment))
    }
}
