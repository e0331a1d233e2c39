package com.selvebex.meditate.bean

/** Asks the main screen to load its page ad again. */
class RefreshAdInfoEvent
