/*
 * Adds a debug list item whose two buttons simulate update events. One fetches updates in the
 * background, refreshes SyncManager and toasts the result. The other may rewind the stored last
 * known version, then sends an ordered broadcast to AppUpdatedReceiver with a fake
 * package-replaced action. Each handler starts a coroutine on the UI thread and awaits its
 * background work before touching the context again.
 */
package cz.selnebex.purkynka.debug

import android.content.Context
import android.content.Intent
import android.widget.Toast
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.update.VersionTable
import cz.selnebex.purkynka.update.receiver.AppUpdatedReceiver
import cz.selnebex.purkynka.update.save.UpdateData
import cz.selnebex.purkynka.update.sync.SyncManager
import eu.solvator.utils.getFormattedText
import eu.solvator.utils.sendSuspendOrderedBroadcast
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import kotlinx.android.synthetic.main.item_debug_app.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class AppDebugItem: CustomItem() {
    
    override fun getLayoutResId(context: Context) = R.layout.item_debug_app
    
    /**
     * Listeners are set on every bind, replacing any left from an earlier bind of the same holder.
     */
    override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) {
        //FakeUpdateFetch
        holder.butFakeUpdateFetch
                .setOnClickListener {
                    // A weak reference keeps the coroutine from holding the context alive during
                    // the fetch; contextRef() resolves it after the await.
                    val contextRef = holder.context.asReference()
                    
                    launch(UI) { //UiThread
                        val result = bg { //BackgroundThread
                            SyncManager.fetchUpdates()
                        }.await()
                        
                        // Called on the UI thread, only once the background fetch has completed.
                        SyncManager.refresh(contextRef)
                        
                        Toast.makeText(
                                contextRef(),
                                contextRef().getFormattedText(
                                        R.string.item_debug_toast_fake_update_fetch_result,
                                        result.toString()
                                ),
                                Toast.LENGTH_LONG
                        ).show()
                    }
                }
        
        //FakeVersionChanges
        holder.butFakeVersionChanges.apply {
            setOnClickListener {
                val contextRef = holder.context.asReference()
                
                launch(UI) { //UiThread
                    bg { //BackgroundThread
                        // Rewinds only when the stored version equals 6; any other value stays
                        // unchanged.
                        if (UpdateData.instance.lastKnownVersion == 6) {
                            // Takes the highest VersionTable key minus one, e.g. keys up to 9 give
                            // 8; an empty table falls back to 6, giving 5.
                            UpdateData.instance.lastKnownVersion = (VersionTable.get().keys.max() ?: 6) - 1 // select some previous version than current
                        }
                    }.await()
                    
                    // Sent after the background write has finished, so the write is done before
                    // the receiver is reached.
                    contextRef().sendSuspendOrderedBroadcast(
                            Intent(contextRef(), AppUpdatedReceiver::class.java)
                                    .setAction("cz.selnebex.purkynka.update.FAKE_MY_PACKAGE_REPLACED")
                    )
                    
                    Toast.makeText(
                            contextRef(),
                            contextRef().getText(R.string.item_debug_toast_fake_version_changes_result),
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
    
}
