/*
 * Runs block and then reloads model state; if block throws, the reload is skipped.
 */
package com.zenvalio.android

internal fun AppModel.runAndReload(block: () -> Unit) {
    block()
    reload()
}
