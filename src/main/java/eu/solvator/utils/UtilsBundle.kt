package eu.solvator.utils

// Marks the library: its class loader reads the library's Parcelables.
object UtilsBundle
