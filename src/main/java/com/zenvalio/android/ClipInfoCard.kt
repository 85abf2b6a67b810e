/*
 * Shows one clip's name, category and time range, with play, edit and delete buttons whose
 * handlers only write into MutableState objects passed in by the caller. Nothing here plays, edits
 * or deletes; that depends on whoever reads those states.
 */
package com.zenvalio.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

// Card body for one clip: name, category and time range, plus play, edit and delete buttons.
@Composable
internal fun ColumnScope.ClipInfoCard(
    clip: Clip,
    clipEditState: MutableState<String?>,
    clipOpenState: MutableState<Boolean>,
    playingState: MutableState<Clip?>,
    deleteClipState: MutableState<Clip?>,
    playLabel: @Composable RowScope.() -> Unit,
    editLabel: @Composable RowScope.() -> Unit,
    deleteLabel: @Composable RowScope.() -> Unit,
) {
    Text(text = clip.name, fontWeight = FontWeight.Bold)
    // Start and end are joined by an en dash and followed by a fixed suffix, so category Drills
    // with start 3 and end 8 reads "Drills · 3–8" plus the suffix.
    Text(text = "${clip.category} \u00b7 ${clip.start}\u2013${clip.end} \u79d2")
    Row {
        // Each handler is remembered by its keys, so recomposing with the same clip reuses one
        // action object instead of building a new one.
        Button(onClick = remember(clip) {
            PlayClipAction(
                clip,
                playingState,
            )
        }, content = playLabel)
        TextButton(onClick = remember(clipEditState, clip, clipOpenState) {
            EditClipAction(
                clip,
                clipEditState,
                clipOpenState,
            )
        }, content = editLabel)
        TextButton(onClick = remember(clip) {
            DeleteClipAction(
                clip,
                deleteClipState,
            )
        }, content = deleteLabel)
    }
}
