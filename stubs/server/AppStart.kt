// The start: runs the app in Robolectric against the replacement server and prints the visible texts of
// each screen in the navigation drawer. Its name keeps surefire from running it with the tests:
// mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package cz.selnebex.purkynka.server

import android.app.Activity
import android.os.Looper
import android.support.v7.view.menu.MenuBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.selnebex.purkynka.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        ReplacementServer.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.navigationView.menu as MenuBuilder
        for (i in 0 until menu.size()) {
            menu.performItemAction(menu.getItem(i), 0)
            val started = shadowOf(main).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = if (started == null) main else Robolectric.buildActivity(
                    Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
            waitFor { false } // lets the screen load for two seconds
            println("== ${menu.getItem(i).title}")
            visibleTexts(screen.window.decorView).forEach { println("   $it") }
        }
    }
}

fun textViews(view: View): List<TextView> = when {
    !view.isShown -> emptyList()
    view is TextView -> if (view.text.isNullOrEmpty()) emptyList() else listOf(view)
    view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}

fun visibleTexts(view: View) = textViews(view).map { it.text.toString() }

// Runs the main looper, with its clock, until the condition holds or two seconds have passed.
fun waitFor(condition: () -> Boolean): Boolean {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return true
        Thread.sleep(20)
    }
    return false
}
