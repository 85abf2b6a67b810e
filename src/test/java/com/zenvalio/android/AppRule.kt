package com.zenvalio.android

import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider

/** Test helpers over the compose rule that runs MainActivity: find by text, scrolling it into view. */
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * The rule that starts MainActivity. Robolectric gives each test a new Application, but lifecycle's
 * AndroidViewModelFactory keeps the first one in a static field, so it is dropped first.
 */
fun appRule(): AppRule {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    return createAndroidComposeRule<MainActivity>()
}

val AppRule.model: AppModel get() = ViewModelProvider(activity)[AppModel::class.java]

/** Waits for work on other threads: each round lets the main looper run what they posted back. */
fun AppRule.until(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition still false after 10 s" }
        Thread.sleep(10)
        waitForIdle()
    }
    // State written on other threads reaches the screen on the next frame.
    waitForIdle()
}

/** Runs a model call on the main thread, as a tap would, and waits until its write is done. */
fun AppRule.write(call: AppModel.() -> Unit) {
    runOnUiThread { model.call() }
    until { !model.busy }
}

fun AppRule.started() = apply { until { model.ready || model.error != null } }

fun AppRule.has(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

fun AppRule.waitFor(text: String, substring: Boolean = false) = until { has(text, substring) }

fun AppRule.waitGone(text: String, substring: Boolean = false) = until { !has(text, substring) }

/** Brings the node into view: the main list scrolls lazily, dialogs scroll their column. */
fun AppRule.show(text: String, substring: Boolean = false) = apply {
    if (!has(text, substring)) onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring))
    val inScroll = onAllNodes(hasText(text, substring) and hasAnyAncestor(hasScrollAction()), useUnmergedTree = true)
    if (inScroll.fetchSemanticsNodes().isNotEmpty() && !inScroll.onFirst().isDisplayed()) inScroll.onFirst().performScrollTo()
}

fun AppRule.click(text: String, substring: Boolean = false) = apply {
    show(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
    waitForIdle()
}

fun AppRule.type(label: String, value: String) = apply {
    show(label)
    onAllNodes(hasText(label)).onFirst().performTextReplacement(value)
    waitForIdle()
}
