package com.heytap.nearx.track.internal.utils

/** The event a visual rule makes: its id, type and extra text. */
data class EventInfo(val eventId: String, val eventType: String, val extend: String)
