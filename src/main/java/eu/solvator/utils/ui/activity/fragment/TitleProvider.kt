/*
 * Lets a shown fragment set the title NavigationActivity displays for it.
 */
package eu.solvator.utils.ui.activity.fragment

interface TitleProvider {

    val title: CharSequence
}
