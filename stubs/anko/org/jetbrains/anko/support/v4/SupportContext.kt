// Stands in for Anko's support-v4 Fragment.ctx.
package org.jetbrains.anko.support.v4

import android.content.Context
import android.support.v4.app.Fragment

val Fragment.ctx: Context
    get() = requireContext()
