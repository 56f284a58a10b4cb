/*
 * Main screen with a navigation drawer. The header gets the easter egg animation. Each addEntry
 * call adds one drawer item that maps a title and an icon to a fragment class. A separate debug
 * item in menu group 1 starts DebugActivity instead of swapping fragments, and its click listener
 * returns true to mark the click as handled.
 */
package cz.selnebex.purkynka

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import cz.selnebex.purkynka.attendance.AttendanceSearchFragment
import cz.selnebex.purkynka.dashboard.DashboardFragment
import cz.selnebex.purkynka.debug.DebugActivity
import cz.selnebex.purkynka.easter.EasterEggAnimation
import cz.selnebex.purkynka.lunches.LunchesBurzaFragment
import cz.selnebex.purkynka.lunches.LunchesBurzaWatcherFragment
import cz.selnebex.purkynka.lunches.LunchesOrderFragment
import cz.selnebex.purkynka.utils.ICON_ATTENDANCE
import cz.selnebex.purkynka.wifilogin.WifiLoginFragment
import cz.selnebex.purkynka.grades.GradesFragment
import eu.solvator.utils.getIconics
import eu.solvator.utils.ui.activity.navigation.NavigationActivity

class MainActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // navigationView is used only after super.onCreate has run; the header is inflated into it
        // and handed to the animation.
        EasterEggAnimation.applyOn(navigationView.inflateHeaderView(R.layout.nav_header_main))

        // One line per screen; the first one shows at start.
        addEntry(R.string.main_drawer_dashboard, getIconics(GoogleMaterial.Icon.gmd_dashboard), DashboardFragment::class.java)
        // The order of these calls is the order of the items in the drawer.
        addEntry(R.string.lunches_drawer_order, getIconics(GoogleMaterial.Icon.gmd_restaurant), LunchesOrderFragment::class.java)
        addEntry(R.string.lunches_drawer_burza, getIconics(GoogleMaterial.Icon.gmd_swap_horiz), LunchesBurzaFragment::class.java)
        addEntry(R.string.lunches_drawer_watcher, getIconics(GoogleMaterial.Icon.gmd_visibility), LunchesBurzaWatcherFragment::class.java)
        // The attendance icon comes from an app constant rather than GoogleMaterial, but goes
        // through the same getIconics call.
        addEntry(R.string.title_fragment_attendance_search, getIconics(ICON_ATTENDANCE), AttendanceSearchFragment::class.java)
        addEntry(R.string.wifi_title, getIconics(GoogleMaterial.Icon.gmd_wifi), WifiLoginFragment::class.java)
        addEntry(R.string.grades_title, getIconics(GoogleMaterial.Icon.gmd_school), GradesFragment::class.java)

        // Its own group at the end; it opens an activity instead of switching the fragment.
        navigationView.menu.add(1, Menu.NONE, Menu.CATEGORY_SECONDARY, R.string.main_drawer_debug)
                .setIcon(getIconics(GoogleMaterial.Icon.gmd_bug_report))
                .setOnMenuItemClickListener { startActivity(Intent(this, DebugActivity::class.java)); true }
    }
}
