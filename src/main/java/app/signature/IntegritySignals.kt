/*
 * Bundles boolean integrity checks, from signature validity to emulator detection, into one value.
 */
package app.signature

data class IntegritySignals(
    val signatureValid: Boolean,
    val debuggerAttached: Boolean,
    val injectionDetected: Boolean,
    val xposed: Boolean,
    val rooted: Boolean,
    val emulator: Boolean
)
