// Stand-ins for the billing and sign-in services, which are not to be had here.
// VipManager answers "not VIP"; only a test's own call sets isVip. UserInfo has no account service,
// so the user is a local guest whose id is made once and kept.
package unnamed

object VipManager {
    var isVip = false
}

object UserInfo {
    fun userId(): Long {
        val stored = SpUtil.get("guest_user_id", 0L) as Long
        if (stored != 0L) return stored
        val id = (10_000_000L..99_999_999L).random()
        SpUtil.put("guest_user_id", id)
        return id
    }
}
