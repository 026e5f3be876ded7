/*
 * The accent colour under the name the auth screens use; the same colour as orange600.
 */
package com.lanmetro.app.ui.theme

val Orange600 = orange600
