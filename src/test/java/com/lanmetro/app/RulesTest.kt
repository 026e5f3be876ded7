/*
 * Plain JVM checks of two helpers, with no Android and no backend. AppVersion.isUpdateRequired
 * must say yes only when the installed version is behind the required one, comparing part by part
 * as numbers, and MaintenanceUtil must read the maintenance flag and window text from a settings
 * map.
 */
package com.lanmetro.app

import com.lanmetro.app.util.AppVersion
import com.lanmetro.app.util.MaintenanceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun updateIsRequiredOnlyWhenTheInstalledVersionIsBehind() {
        assertTrue(AppVersion.isUpdateRequired("1.0.1", "1.2.0"))
        // 9 is below 10 as a number even though "1.0.9" sorts after "1.0.10" as text; "1.0" counts
        // as behind "1.0.1", but not the other way round.
        assertTrue(AppVersion.isUpdateRequired("1.0.9", "1.0.10"))
        assertTrue(AppVersion.isUpdateRequired("1.0", "1.0.1"))
        assertFalse(AppVersion.isUpdateRequired("1.0.1", "1.0.1"))
        assertFalse(AppVersion.isUpdateRequired("1.0.1", "1.0"))
        assertFalse(AppVersion.isUpdateRequired("1.10.0", "1.9.9"))
        // A blank required version never asks for an update.
        assertFalse(AppVersion.isUpdateRequired("1.0.1", " "))
    }

    @Test
    fun maintenanceFollowsItsFlagAndShowsTheWindowThatIsSet() {
        assertTrue(MaintenanceUtil.isActive(mapOf("maintenance_mode" to "1")))
        assertTrue(MaintenanceUtil.isActive(mapOf("maintenance_mode" to "true")))
        assertFalse(MaintenanceUtil.isActive(mapOf("maintenance_mode" to "0")))
        assertFalse(MaintenanceUtil.isActive(emptyMap()))
        // Both ends are joined with an en dash; if start is empty only the end shows, and if
        // nothing is set the result is an empty string.
        assertEquals("10:00 – 12:00", MaintenanceUtil.formatWindow(mapOf("maintenance_start" to "10:00", "maintenance_end" to "12:00")))
        assertEquals("12:00", MaintenanceUtil.formatWindow(mapOf("maintenance_start" to "", "maintenance_end" to "12:00")))
        assertEquals("", MaintenanceUtil.formatWindow(emptyMap()))
    }
}
