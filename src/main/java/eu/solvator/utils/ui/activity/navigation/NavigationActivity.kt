/*
 * Entries registered with addEntry become checkable menu items whose id is the entry's 1-based
 * position; choosing one replaces the content fragment with a new instance of that class. Menu
 * check, title and action bar colour are set by a fragment lifecycle callback, not by the
 * selection handler. addEntry must be called after super.onCreate, when the layout exists, and
 * before onPostCreate, which shows the first entry only when there is no saved state; entries are
 * not saved, so they must be added again on every creation.
 */
package eu.solvator.utils.ui.activity.navigation

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import eu.solvator.utils.R
import eu.solvator.utils.ui.activity.fragment.ThemeProvider
import eu.solvator.utils.ui.activity.fragment.TitleProvider

// A drawer of entries, each showing one fragment class; the first entry shows at start.
open class NavigationActivity : AppCompatActivity() {

    /**
     * Reading these before setContentView makes findViewById return null and the !! throw.
     */
    val drawerLayout by lazy { findViewById<DrawerLayout>(R.id.solvator_drawer)!! }
    val navigationView by lazy { findViewById<NavigationView>(R.id.solvator_navigation)!! }
    private val drawerToggle by lazy { ActionBarDrawerToggle(this, drawerLayout, R.string.solvator_drawer_open, R.string.solvator_drawer_close) }
    private val entries = mutableListOf<Class<out Fragment>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.solvator_activity_navigation)
        drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        navigationView.setNavigationItemSelectedListener {
            // Item id n maps to entries[n - 1], as assigned by addEntry.
            switchFragment(entries[it.itemId - 1])
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
        // Title and colour follow the fragment shown, also one restored by the system.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                // Fragments in other containers are ignored, and child fragments are never
                // reported, as the callback was registered non-recursively.
                if (f.id == R.id.solvator_content) onContentShown(f)
            }
        }, false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle.syncState()
        // With saved state the system restores the last fragment itself.
        if (savedInstanceState == null && entries.isNotEmpty()) switchFragment(entries[0])
    }

    fun addEntry(titleRes: Int, icon: Drawable?, fragmentClass: Class<out Fragment>): MenuItem {
        entries.add(fragmentClass)
        // Id and order both equal the new size, e.g. the third entry gets id 3 and order 3.
        return navigationView.menu.add(0, entries.size, entries.size, titleRes).setIcon(icon).setCheckable(true)
    }

    fun switchFragment(fragmentClass: Class<out Fragment>) {
        // newInstance needs a public no-argument constructor; commit runs later, so onContentShown
        // follows once the fragment starts.
        supportFragmentManager.beginTransaction().replace(R.id.solvator_content, fragmentClass.newInstance()).commit()
    }

    private fun onContentShown(fragment: Fragment) {
        // A class not in entries gives index -1 and findItem(0) returns null, leaving the title to
        // TitleProvider or the current one.
        val item = navigationView.menu.findItem(entries.indexOf(fragment.javaClass) + 1)
        item?.isChecked = true
        title = (fragment as? TitleProvider)?.title ?: item?.title ?: title
        // Style 0 reads the activity's own theme.
        val colors = obtainStyledAttributes((fragment as? ThemeProvider)?.themeId ?: 0, intArrayOf(R.attr.colorPrimary))
        // Colour 0, transparent, is used when the attribute cannot be resolved.
        supportActionBar?.setBackgroundDrawable(ColorDrawable(colors.getColor(0, 0)))
        colors.recycle()
    }

    /**
     * The toggle consumes home presses to open or close the drawer.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
            drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
}
