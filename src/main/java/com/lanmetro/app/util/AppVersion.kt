package com.lanmetro.app.util

object AppVersion {
    /** Compares dotted versions number by number; a missing or non-numeric part counts as 0. */
    fun isUpdateRequired(installed: String, required: String): Boolean {
        if (required.isBlank()) return false
        val have = installed.trim().split(".").map { it.toIntOrNull() ?: 0 }
        val need = required.trim().split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(have.size, need.size)) {
            val a = have.getOrElse(i) { 0 }
            val b = need.getOrElse(i) { 0 }
            if (a != b) return a < b
        }
        return false
    }
}
