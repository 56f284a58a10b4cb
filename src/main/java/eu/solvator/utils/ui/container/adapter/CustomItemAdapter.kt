package eu.solvator.utils.ui.container.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import eu.solvator.utils.ui.container.items.custom.CustomItem

// Not a RecyclerView.Adapter itself (its itemCount is a property): recyclerAdapter shows it in a RecyclerView.
open class CustomItemAdapter<T : CustomItem>(val context: Context) {

    /**
     * data is only ever replaced whole by publish(), never changed in place, so lists handed out
     * stay as they were.
     */
    private var data: List<T> = emptyList()
    private var container: Any? = null

    open val itemCount get() = data.size
    open val items: List<T> get() = data
    open val isEmpty get() = data.isEmpty()
    open fun getItem(position: Int): T = data[position]

    open fun onBindViewHolder(holder: UniversalViewHolder, position: Int) =
            getItem(position).onBindViewHolder(holder.holder, position)

    /**
     * Notifications made while detached are dropped, because the RecyclerView rebinds from data on
     * attach.
     */
    val isAttached get() = container != null

    open fun onAttachToContainer(container: Any?) {
        this.container = container
    }

    val recyclerAdapter: RecyclerView.Adapter<UniversalViewHolder> = object : RecyclerView.Adapter<UniversalViewHolder>() {
        override fun getItemCount() = this@CustomItemAdapter.itemCount

        // The layout is the view type, so rows of one layout reuse each other's views.
        override fun getItemViewType(position: Int) = getItem(position).getLayoutResId(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                UniversalViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

        override fun onBindViewHolder(holder: UniversalViewHolder, position: Int) =
                this@CustomItemAdapter.onBindViewHolder(holder, position)

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = onAttachToContainer(recyclerView)

        // Pending notifications describe changes a later attach will not need.
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            container = null
            notifier.pending.clear()
        }
    }

    val notifier = Notifier()

    // Hands item notifications on at once (a layout already scheduled would run before a posted
    // flush and meet the changed items unannounced); off the main thread or during a layout they
    // wait for a later turn.
    inner class Notifier {
        internal val pending = mutableListOf<() -> Unit>()
        private val handler = Handler(Looper.getMainLooper())
        // The same runnable is posted each time a flush must wait.
        private val flushRunnable = Runnable { flush() }

        fun insert(position: Int, count: Int = 1) = add { recyclerAdapter.notifyItemRangeInserted(position, count) }
        fun remove(position: Int, count: Int = 1) = add { recyclerAdapter.notifyItemRangeRemoved(position, count) }
        fun change(position: Int, count: Int = 1) = add { recyclerAdapter.notifyItemRangeChanged(position, count) }
        fun isEmpty() = pending.isEmpty()

        private fun add(notification: () -> Unit) {
            if (!isAttached) return
            pending.add(notification)
            flush()
        }

        fun flush() {
            // A RecyclerView computing its layout rejects adapter notifications, so the flush
            // waits for a later turn.
            if (Looper.myLooper() != Looper.getMainLooper() || (container as? RecyclerView)?.isComputingLayout == true)
                handler.post(flushRunnable)
            else
                pending.toList().also { pending.clear() }.forEach { it() }
        }
    }

    fun createEditor() = Editor(this)

    /**
     * data changes first, and then the notifications are queued. Each position is relative to the
     * list as the modifications before it left it.
     */
    private fun publish(items: List<T>, modifications: List<Modification<T>>) {
        data = items
        modifications.forEach { if (it.isInsert) notifier.insert(it.position) else notifier.remove(it.position) }
    }

    /**
     * A subclass may refuse an edit by throwing, and the editor then undoes it.
     * contentModifiedItems is non-null only after notifyAllItemsChanged().
     */
    protected open fun assertAllowApplyChanges(editTag: Any?, modifications: Collection<Modification<T>>,
                                               contentModifiedItems: Collection<T>?) =
            check(Looper.myLooper() == Looper.getMainLooper()) { "Items can be changed only on the main thread" }

    /**
     * The default only runs the queued notifications.
     */
    protected open fun onDataEdited(editTag: Any?) = notifier.flush()

    class Modification<out T>(val isInsert: Boolean, val position: Int, val item: T)

    // One transaction over the adapter's items: applyChanges() shows the changes made so far, and
    // finishEditing(tag) ends it. If the adapter refuses the whole edit, it goes back to where it began.
    class Editor<T : CustomItem> internal constructor(private val adapter: CustomItemAdapter<T>) {
        // This is the list at the start of the edit, restored if the edit is refused.
        private val start = adapter.data
        private val working = start.toMutableList()
        private val applied = mutableListOf<Modification<T>>()
        private val pending = mutableListOf<Modification<T>>()
        private var allChanged = false
        private var finished = false

        fun add(item: T) = add(working.size, item)

        fun add(position: Int, item: T) {
            working.add(position, item)
            pending.add(Modification(true, position, item))
        }

        fun addAll(items: Collection<T>) = items.forEach { add(it) }

        // The removed item is recorded so that an undo can insert it back.
        fun remove(position: Int) = pending.add(Modification(false, position, working.removeAt(position)))

        // From the end, so that every removal keeps the positions of the ones before it.
        fun clear() = (working.size - 1 downTo 0).forEach { remove(it) }

        fun applyChanges() {
            check(!finished)
            // A copy, so later edits don't reach data before they are published.
            adapter.publish(working.toList(), pending)
            adapter.notifier.flush()
            applied.addAll(pending)
            pending.clear()
        }

        fun finishEditing(editTag: Any?) {
            // An editor ends once; a second finishEditing() or a later applyChanges() throws.
            check(!finished)
            finished = true
            try {
                // Every modification of the edit is checked, including those already shown.
                adapter.assertAllowApplyChanges(editTag, applied + pending, if (allChanged) working else null)
            } catch (e: Exception) {
                // Applied changes are undone newest first, each insert becoming a remove at its
                // position and vice versa. For example, insert 0 A then insert 1 B is undone as
                // remove 1, then remove 0.
                adapter.publish(start, applied.reversed().map { Modification(!it.isInsert, it.position, it.item) })
                adapter.notifier.flush()
                throw e
            }
            // Only pending ones, because applied changes were published already.
            adapter.publish(working.toList(), pending)
            if (allChanged) adapter.notifier.change(0, working.size)
            adapter.onDataEdited(editTag)
        }

        // After finishEditing this only notifies the adapter's current items.
        fun notifyAllItemsChanged() {
            // Before finishEditing, the change is announced once the edit is published.
            if (finished) adapter.notifier.change(0, adapter.itemCount) else allChanged = true
        }
    }
}
