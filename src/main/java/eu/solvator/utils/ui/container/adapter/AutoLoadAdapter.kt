/*
 * Loads an adapter's list page by page. Binding a row at the end of the list calls loadNextPage,
 * and a suspend lock lets only one page load run at a time. Each load gives the subclass's
 * onLoadNextPage an editor, awaits its Deferred on the UI thread, finishes editing under a private
 * tag, then shows or hides the trailing loading item from the result. The page counter stays null
 * until first read, and reset clears it, so the next load starts again at startingPage and empties
 * the list.
 */
package eu.solvator.utils.ui.container.adapter

import android.content.Context

import eu.solvator.java.utils.log.Log
import eu.solvator.java.utils.simple.SimpleSuspendLock
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.EmptyCustomItem

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.jetbrains.anko.coroutines.experimental.asReference

abstract class AutoLoadAdapter(context: Context) : CustomItemAdapter<CustomItem>(context) {

    private var page: Int? = null
    /**
     * The first read stores startingPage into page, so a null page means no load has begun since
     * creation or the last reset.
     */
    var nextPage: Int
        get() = page ?: startingPage.also { page = it }
        private set(value) {
            page = value
        }

    protected open val startingPage: Int
        get() = 0

    var isEnabled: Boolean = true

    /**
     * The loading item sits just past the real items, at index super.itemCount. For example, with
     * 10 items, showing it inserts at 10 and hiding it removes index 10.
     */
    private var showLoadingItem: Boolean = true
        set(show) {
            if (field != show) {
                field = show
                if (show) notifier.insert(super.itemCount)
                else notifier.remove(super.itemCount)
            }
        }

    var loadingItem: CustomItem = EmptyCustomItem()
        set(value) {
            field = value
            if (isAttached && showLoadingItem)
                notifier.change(super.itemCount)
        }

    override val itemCount: Int
        get() = super.itemCount + if (showLoadingItem) 1 else 0

    override val items: List<CustomItem>
        get() = throw UnsupportedOperationException("Not supported")

    override val isEmpty: Boolean
        get() = !showLoadingItem && super.isEmpty

    override fun getItem(position: Int): CustomItem =
            if (position == super.itemCount) loadingItem else super.getItem(position)

    /**
     * Runs in finally so loading is still triggered when binding throws. The check matches the
     * last real item and the loading item: with 10 items, positions 9 and 10.
     */
    override fun onBindViewHolder(holder: UniversalViewHolder, position: Int) {
        try {
            super.onBindViewHolder(holder, position)
        } finally {
            if (showLoadingItem && position >= super.itemCount - 1)
                loadNextPage(false)
        }
    }

    private val suspendLock = SimpleSuspendLock()
    /**
     * At most one page loads at a time. Unforced calls give up and return null while a load runs;
     * forced calls wait for the lock inside a new coroutine on the UI thread.
     */
    fun loadNextPage(force: Boolean): Job? = when {
        suspendLock.tryAcquire() -> {
            doLoadNextPage().also {
                // onCancelling = true frees the lock as soon as the job starts cancelling, so a
                // cancelled load does not block later calls.
                it.invokeOnCompletion(onCancelling = true) { suspendLock.release() }
            }
        }
        force -> launch(UI) {
            suspendLock.acquire()
            doLoadNextPage().apply {
                invokeOnCompletion(onCancelling = true) { suspendLock.release() }
            }.join()
        }
        else -> {
            Log.d(LOG_TAG, "loadNextPage(force=$force) -> Still loading, skipping next page load.")
            null
        }
    }

    private fun doLoadNextPage(): Job {
        // The page number is taken and advanced before loading starts, and only the starting page
        // clears the list first.
        val pageNumber = nextPage

        nextPage = pageNumber + 1

        val isFirstPage = (pageNumber == startingPage)

        val editor = createEditor()
        if (isFirstPage) {
            editor.clear()
            editor.applyChanges()
        }

        // The coroutine reaches the adapter through this reference, via self(), only after the
        // await.
        val self = asReference()
        val nextPageLoader = onLoadNextPage(pageNumber, editor)
        return launch(UI) {
            val loaded = nextPageLoader.await()
            editor.finishEditing(EDIT_TAG)
            editor.notifyAllItemsChanged()

            self().apply {
                showLoadingItem = loaded
                // Pending notifications are flushed only after the first page, and only while
                // attached.
                if (isFirstPage && isAttached && !notifier.isEmpty()) notifier.flush()
            }
        }
    }

    override fun onAttachToContainer(container: Any?) {
        // Starts loading the first page only when none has been requested and the list is empty.
        if (page == null && super.isEmpty) loadNextPage(false)
        super.onAttachToContainer(container)
    }

    fun reset(): Job? {
        page = null
        // Forced, so a reset waits for a running load instead of being skipped.
        return loadNextPage(true)
    }


    protected override fun assertAllowApplyChanges(editTag: Any?,
                                                   modifications: Collection<Modification<CustomItem>>,
                                                   contentModifiedItems: Collection<CustomItem>?) {
        super.assertAllowApplyChanges(editTag, modifications, contentModifiedItems)
        // The identity check admits only edits finished with EDIT_TAG, as doLoadNextPage does.
        if (EDIT_TAG !== editTag) throw UnsupportedOperationException(
                "AutoLoadAdapter can't be edited anytime, you must override method onLoadNextPage() and apply your changes here"
        )
    }

    protected override fun onDataEdited(editTag: Any?) {
        super.onDataEdited(editTag)
        showLoadingItem = isEnabled
    }

    /**
     * The Boolean result becomes showLoadingItem. Returning true keeps the loading item, whose
     * binding asks for the next page.
     */
    protected abstract fun onLoadNextPage(page: Int, editor: Editor<CustomItem>): Deferred<Boolean>

    companion object {
        private const val LOG_TAG = "AutoLoadAdapter"
        private val EDIT_TAG = Any()
    }
}
