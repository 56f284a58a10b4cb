/*
 * Names the Google Material people icon for attendance.
 */
package cz.selnebex.purkynka.utils

import com.mikepenz.google_material_typeface_library.GoogleMaterial

val ICON_ATTENDANCE = GoogleMaterial.Icon.gmd_people
