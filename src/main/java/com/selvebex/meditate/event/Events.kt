/*
 * Event classes that carry at most a page type; a receiver acts on the class it gets.
 */
package com.selvebex.meditate.event

/** Moves the main screen to page type. */
class DesktopClassEvent(val type: Int)

/** Moves the main screen to the water page. */
class FreewallpaperClassifyEvent

class LoginEvent
