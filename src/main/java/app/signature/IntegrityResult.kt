package app.signature

/** The verdict of the app's integrity checks; [Compromised] lists why. */
sealed interface IntegrityResult

/** One failed check; a critical one is enough on its own to treat the app as compromised. */
data class IntegrityReason(val critical: Boolean)
