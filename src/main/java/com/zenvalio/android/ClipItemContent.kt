/*
 * Renders one row of a lazy list of clips: it takes the clip at the given index and draws its name
 * in a card with four buttons. Each button only stores that clip in its own MutableState (edit,
 * open, play, delete), so whatever reads those states decides what happens next. Before drawing,
 * invoke uses the caller's changed flags and the composer to work out whether scope or index
 * changed, and it skips the row when the bits say neither did.
 */
package com.zenvalio.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * One instance serves every row, so all rows write into the same four states, and each click
 * replaces the clip stored there before.
 */
private class ClipItemContent(
    private val items: List<Clip>,
    private val clipEditState: MutableState<Clip?>,
    private val clipOpenState: MutableState<Clip?>,
    private val playingState: MutableState<Clip?>,
    private val deleteClipState: MutableState<Clip?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Track which of scope and index changed, then skip when nothing did
        var dirty = changed
        // Scope uses bits 0b0110 and index uses bits 0b0011_0000. The composer is asked only when
        // the caller left that pair at 0, and it sets the upper bit for changed or the lower bit
        // for same.
        if (changed and 0b0110 == 0) dirty =
            dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        if (changed and 0b0011_0000 == 0) dirty =
            dirty or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000
        // The row is skipped only when the masked bits equal 0b1001_0010, for example dirty
        // 0b1001_0010. A changed scope such as 0b1001_0100 masks to 0b1001_0000, so the row runs.
        if (composer.shouldExecute(
                dirty and 0b1001_0011 != 0b1001_0010,
                dirty and 0b0001
            )
        ) {
            // This start call and the end call at the bottom form a pair, and both run only while
            // a trace is being recorded.
            if (isTraceInProgress()) traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
            // Throws if index is outside items; all four click lambdas below capture this clip.
            val it = items[index]
            // The tag is built from the clip name, so two clips with the same name get the same
            // tag.
            InfoCard(modifier = Modifier.testTag("clip-${it.name}")) {
                val verticalSpace = 2.dp

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weight 1f gives the name all the width the two button columns leave.
                    Text(it.name, modifier = Modifier.weight(1f))

                    Column(horizontalAlignment = Alignment.End) {
                        // A click stores this row's clip in clipEditState.
                        TextButton(
                            onClick = { clipEditState.value = it },
                            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)
                        ) {
                            Text("수정")
                        }

                        Spacer(Modifier.height(verticalSpace))

                        TextButton(
                            onClick = { clipOpenState.value = it },
                            colors = ButtonDefaults.textButtonColors(contentColor = Color.Gray)
                        ) {
                            Text("열기")
                        }
                    }

                    Column(horizontalAlignment = Alignment.End) {
                        TextButton(
                            onClick = {
                                playingState.value = it
                            },
                            colors = ButtonDefaults.textButtonColors(contentColor = Color.Green)
                        ) {
                            Text("재생")
                        }

                        Spacer(Modifier.height(verticalSpace))

                        TextButton(
                            onClick = { deleteClipState.value = it },
                            colors = ButtonDefaults.textButtonColors(contentColor = Color.Red)
                        ) {
                            Text("삭제")
                        }
                    }
                }
            }
            // Closes the trace section opened above; a skipped row makes neither call and keeps
            // its earlier output.
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
