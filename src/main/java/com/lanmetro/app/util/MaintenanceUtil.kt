package com.lanmetro.app.util

/** Reads the maintenance keys of the backend settings. */
object MaintenanceUtil {
    fun isActive(settings: Map<String, String>): Boolean =
        settings["maintenance_mode"]?.trim()?.lowercase() in setOf("1", "true")

    /** "start – end", or the one that is set; "" when neither is. */
    fun formatWindow(settings: Map<String, String>): String =
        listOfNotNull(settings["maintenance_start"], settings["maintenance_end"])
            .filter { it.isNotBlank() }
            .joinToString(" – ")
}
