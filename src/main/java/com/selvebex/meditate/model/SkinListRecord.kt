package com.selvebex.meditate.model

/** One skin of the wooden fish, or a title row of the skin list when isTitle. */
class SkinListRecord(
    val id: Int,
    val name: String,
    var leaveTime: Int = 0,
    var is_free: Int = 1,
    var isCheck: Boolean = false,
    val is_stop: Int = 0,
    val isTitle: Boolean = false
)
