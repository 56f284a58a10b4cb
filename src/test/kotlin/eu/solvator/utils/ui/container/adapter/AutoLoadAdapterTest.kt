package eu.solvator.utils.ui.container.adapter

import android.content.Context
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import eu.solvator.utils.R
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import org.jetbrains.anko.coroutines.experimental.bg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Idles the main looper and lays the view out until the condition holds.
internal fun settle(view: View, height: Int = 800, until: () -> Boolean) = repeat(300) {
    shadowOf(Looper.getMainLooper()).idle()
    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 480, height)
    if (until()) return
    Thread.sleep(10)
}.also { throw AssertionError("not reached") }

@RunWith(RobolectricTestRunner::class)
class AutoLoadAdapterTest {

    class Row : CustomItem() {
        override fun getLayoutResId(context: Context) = R.layout.solvator_item_issue
        override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) = Unit
    }

    class Pages(context: Context) : AutoLoadAdapter(context) {
        val loaded = mutableListOf<Int>()
        override fun onLoadNextPage(page: Int, editor: Editor<CustomItem>) = bg {
            editor.addAll(listOf(Row(), Row()))
            page < 2
        }.also { loaded.add(page) }
    }

    @Test
    fun pagesLoadWhenTheLastRowIsBound() {
        val context = RuntimeEnvironment.getApplication()
        val pages = Pages(context)
        // 1 px high: only the row at the scroll position is bound
        val recycler = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); adapter = pages.recyclerAdapter }
        settle(recycler, 1) { pages.itemCount == 3 }
        assertEquals(listOf(0), pages.loaded)
        recycler.scrollToPosition(2)
        settle(recycler, 1) { pages.itemCount == 5 }
        recycler.scrollToPosition(4)
        // the third page reports no more: its loading row goes
        settle(recycler, 1) { pages.itemCount == 6 }
        assertEquals(listOf(0, 1, 2), pages.loaded)

        pages.reset()
        // back to the first page only
        settle(recycler, 1) { pages.loaded.size == 4 && pages.itemCount == 3 }
        assertThrows(UnsupportedOperationException::class.java) { pages.createEditor().apply { add(Row()) }.finishEditing(null) }
        assertEquals(3, pages.itemCount)
    }
}
