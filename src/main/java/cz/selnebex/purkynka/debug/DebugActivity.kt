/*
 * Puts the app's debug item in the list first, then hands the list to the base implementation.
 */
package cz.selnebex.purkynka.debug

import eu.solvator.utils.debug.BaseDebugActivity
import eu.solvator.utils.ui.container.items.custom.CustomItem

class DebugActivity: BaseDebugActivity() {
    
    override fun prepareDebugItems(items: MutableList<CustomItem>) {
        items.add(AppDebugItem())
        
        super.prepareDebugItems(items)
    }
}
