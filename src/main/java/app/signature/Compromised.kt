/*
 * Integrity result listing reasons; critical when any reason is, false when none are.
 */
package app.signature

data class Compromised(val reasons: List<IntegrityReason>) : IntegrityResult {
    val critical: Boolean
        get() = reasons.any { it.critical }
}
