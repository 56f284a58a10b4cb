/*
 * Lets a shown fragment pick the theme whose primary colour NavigationActivity gives the action
 * bar.
 */
package eu.solvator.utils.ui.activity.fragment

interface ThemeProvider {

    val themeId: Int
}
