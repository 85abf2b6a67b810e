/*
 * The app's main screen: one lazy list of the chosen day's water, meal and workout records, plus
 * saved clips and about items, under a fixed header. All editors and dialogs are composed on top
 * of that list. The day is kept in saveable state, and records are filtered to it from the model's
 * lists on each recomposition. List rows never change the model directly. Edit, remove and play
 * write their target into a MutableState holder, and the matching dialog composed after the
 * Surface reads it. That is how removes pass through ConfirmRemove, where only the confirm button
 * calls the model.
 */
package com.zenvalio.android

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import java.time.LocalDate
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import com.zenvalio.android.ComposableSingletons as L
import com.zenvalio.android.ComposableSingletonsSyncUiKt as S

/** The main screen: one list of the chosen day's records under the header, and the dialogs it opens. */
@Composable
fun MangApp(viewModel: AppModel) {
    val vm = viewModel
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // The day and the water step survive configuration changes through saved state, while the
    // dialog flags below reset.
    var day by rememberSaveable { mutableStateOf(today()) }
    // The water amount to add starts at 250 ml and moves in steps of 10.
    var waterMl by rememberSaveable { mutableStateOf(250) }
    // Each holder that is not null opens its confirm dialog. Row actions set it, and the dialog
    // clears it.
    val deleteWaterState = remember { mutableStateOf<Water?>(null) }
    val deleteMealState = remember { mutableStateOf<Meal?>(null) }
    val deleteWorkoutState = remember { mutableStateOf<Workout?>(null) }
    val deleteClipState = remember { mutableStateOf<Clip?>(null) }
    // Null means a new meal. When the editor opens, the id is looked up in vm.meals.
    val mealIdState = remember { mutableStateOf<String?>(null) }
    val mealOpenState = remember { mutableStateOf(false) }
    var workoutOpen by remember { mutableStateOf(false) }
    val clipEditState = remember { mutableStateOf<String?>(null) }
    val clipOpenState = remember { mutableStateOf(false) }
    val playingState = remember { mutableStateOf<Clip?>(null) }
    var clipFilter by remember { mutableStateOf<String?>(null) }
    // The body of a generic info dialog; null hides the dialog.
    var info by remember { mutableStateOf<(@Composable ColumnScope.() -> Unit)?>(null) }
    var privacyOpen by remember { mutableStateOf(false) }
    // Read here so the screen recomposes once the load is done: lists loaded while the first frame
    // was still composing would otherwise not show. Until then no list is said to be empty.
    val ready = vm.ready
    // Records belong to the day only by exact string equality of their date with day.
    val meals = vm.meals.filter { it.date == day }
    val waters = vm.waters.filter { it.date == day }
    val workouts = vm.workouts.filter { it.date == day }
    // A null filter shows every clip.
    val clips = vm.clips.filter { clipFilter == null || it.category == clipFilter }
    // Clears the id before opening, so the editor starts from a blank meal on the chosen day.
    val newMeal = { mealIdState.value = null; mealOpenState.value = true }

    Surface(Modifier.fillMaxSize()) { Column {
        L.headerSurface()
        LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
            item(content = L.overviewHeading)
            item {
                InfoCard {
                    Text(text = day, fontWeight = FontWeight.Bold)
                    Row {
                        // Parses day as an ISO date and steps back one, with LocalDate handling
                        // month and year boundaries. Both day buttons also scroll the list back to
                        // the top.
                        OutlinedButton(onClick = { day = LocalDate.parse(day).minusDays(1).toString(); scope.launch(block = ScrollToTopClosure(listState)) }, content = L.prevDayLabel)
                        OutlinedButton(onClick = { day = today(); scope.launch(block = ScrollToTopClosure(listState)) }, content = L.todayLabel)
                    }
                    // Unknown kcal counts as 0 in the total, which is rounded once after summing:
                    // 120.4 + 80.4 = 200.8 becomes 201.
                    Text(text = "熱量 ${meals.sumOf { m -> m.items.sumOf { it.kcal ?: 0.0 } }.roundToInt()} kcal · 飲水 ${waters.sumOf { it.ml }} ml · 運動 ${workouts.sumOf { it.minutes }} 分鐘")
                    HealthSummary(day)
                    Row {
                        Button(onClick = newMeal, content = L.addMealCardLabel)
                        Button(onClick = { workoutOpen = true }, content = L.addExerciseRecordLabel)
                    }
                }
            }
            item(content = L.waterHeading)
            item {
                InfoCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A step is applied only if validWaterVolume accepts the new amount, so
                        // the value never leaves the range that check allows.
                        OutlinedButton(onClick = { if (validWaterVolume(waterMl - 10)) waterMl -= 10 }, content = S.minus10MlLabel)
                        Text(text = "$waterMl ml", modifier = Modifier.padding(horizontal = 8.dp))
                        OutlinedButton(onClick = { if (validWaterVolume(waterMl + 10)) waterMl += 10 }, content = S.plus10MlLabel)
                    }
                    Button(onClick = { vm.addWater(waterMl, day) }, content = S.addWaterLabel)
                }
            }
            // Keying rows by record id keeps each row's remembered action tied to its record when
            // the list changes.
            items(waters, key = { it.id }) { w ->
                InfoCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "${w.time} · ${w.ml} ml", modifier = Modifier.weight(1f))
                        // The action object is remembered per record, so the same click handler is
                        // reused across recompositions.
                        TextButton(onClick = remember(w) { DeleteWaterAction(w, deleteWaterState) }, content = L.removeWaterLabel)
                    }
                }
            }
            item(content = L.mealHeading)
            item { Button(onClick = newMeal, modifier = Modifier.padding(horizontal = 16.dp), content = L.addMealCardButtonLabel) }
            // The empty-state row waits for ready, so a list that has not loaded yet is not shown
            // as empty.
            if (meals.isEmpty() && ready) item(content = L.emptyMealState)
            items(meals, key = { it.id }) { m ->
                InfoCard {
                    Text(text = m.name, fontWeight = FontWeight.Bold)
                    Text(text = m.time)
                    if (m.note.isNotBlank()) Text(text = m.note)
                    m.items.forEach { Text(text = "${it.name} · ${kcalText(it.kcal)}") }
                    Row { m.photos.forEach { Thumbnail(File(vm.photoDir, it)) } }
                    Row {
                        TextButton(onClick = remember(m) { EditMealAction(m, mealIdState, mealOpenState) }, content = L.editRenameLabel)
                        TextButton(onClick = remember(m) { DeleteMealAction(m, deleteMealState) }, content = L.removeMealLabel)
                    }
                }
            }
            item(content = L.exerciseHeading)
            item { Button(onClick = { workoutOpen = true }, modifier = Modifier.padding(horizontal = 16.dp), content = L.addExerciseButtonLabel) }
            if (workouts.isEmpty() && ready) item(content = L.emptyExerciseState)
            items(workouts, key = { it.id }) { w -> InfoCard { WorkoutInfoCard(w, vm, deleteWorkoutState, L.removeExerciseLabel) } }
            item(content = L.videoHeading)
            item {
                Row(Modifier.padding(horizontal = 16.dp)) {
                    Button(onClick = { clipEditState.value = null; clipOpenState.value = true }, content = L.addYoutubeVideoLabel)
                    TextButton(onClick = { info = S.videoTutorialBody }, content = L.videoTutorialLabel)
                }
            }
            item {
                Row(Modifier.padding(horizontal = 16.dp)) {
                    // Chips come from the distinct categories of all clips, not the filtered ones,
                    // so they stay visible while filtering. Tapping the active chip clears the
                    // filter.
                    vm.clips.map { it.category }.distinct().forEach { c ->
                        FilterChip(selected = clipFilter == c, onClick = { clipFilter = if (clipFilter == c) null else c }, label = { Text(text = c) })
                    }
                }
            }
            if (clips.isEmpty() && ready) item(content = L.emptyVideoState)
            items(clips, key = { it.id }) { c ->
                InfoCard { ClipInfoCard(c, clipEditState, clipOpenState, playingState, deleteClipState, L.playClipLabel, L.editLabel, L.removeVideoLabel) }
            }
            item(content = L.aboutHeading)
            item {
                Row(Modifier.padding(horizontal = 16.dp)) {
                    TextButton(onClick = { privacyOpen = true }, content = L.privacyPolicyLabel)
                    TextButton(onClick = { info = S.aiDetailsBody }, content = L.aiDetailsLabel)
                }
            }
            item(content = L.healthInfoCard)
            item(content = L.feedbackInfoCard)
            item(content = L.spacer12)
        }
    } }

    // Each pending remove has its own confirm dialog, and the model is called only with the
    // confirmed record.
    ConfirmRemove(deleteWaterState) { vm.deleteWater(it) }
    ConfirmRemove(deleteMealState) { vm.deleteMeal(it) }
    ConfirmRemove(deleteWorkoutState) { vm.deleteWorkout(it) }
    ConfirmRemove(deleteClipState) { vm.deleteClip(it) }
    if (mealOpenState.value) {
        // Searches all meals, not just the day's. A null or unknown id yields a new meal on the
        // chosen day.
        val meal = vm.meals.firstOrNull { it.id == mealIdState.value } ?: Meal(date = day)
        MealEditor(vm, meal) { mealOpenState.value = false }
    }
    if (workoutOpen) WorkoutEditor(vm, day) { workoutOpen = false }
    // A null or unknown edit id opens the editor for a new clip.
    if (clipOpenState.value) ClipEditor(vm, vm.clips.firstOrNull { it.id == clipEditState.value }) { clipOpenState.value = false }
    // The privacy link inside the player sets privacyOpen, and the policy dialog, composed later,
    // appears above the player.
    playingState.value?.let { ClipPlayer(it, privacy = { privacyOpen = true }) { playingState.value = null } }
    info?.let { InfoDialog(it) { info = null } }
    if (privacyOpen) PrivacyDialog { privacyOpen = false }
    // Both dismissing and tapping the button clear vm.error, which closes the dialog.
    vm.error?.let { message ->
        AlertDialog(
            onDismissRequest = { vm.error = null },
            title = L.operationTipTitle,
            text = { Text(text = message) },
            confirmButton = { TextButton(onClick = { vm.error = null }, content = L.gotItLabel) },
        )
    }
}

/** A pending remove asks first; only the confirm calls the model. */
@Composable
private fun <T : Any> ConfirmRemove(state: MutableState<T?>, remove: (T) -> Unit) {
    // Nothing is pending when the holder is null. Otherwise target captures the record so the
    // confirm removes exactly that one.
    val target = state.value ?: return
    AlertDialog(
        onDismissRequest = { state.value = null },
        title = L.operationTipTitle,
        confirmButton = { TextButton(onClick = { remove(target); state.value = null }, content = L.confirmRemoveLabel) },
        dismissButton = { TextButton(onClick = { state.value = null }, content = L.cancelLabel) },
    )
}

@Composable
internal fun InfoDialog(body: @Composable ColumnScope.() -> Unit, close: () -> Unit) = AlertDialog(
    onDismissRequest = close,
    text = { Column(Modifier.verticalScroll(rememberScrollState()), content = body) },
    confirmButton = { TextButton(onClick = close, content = L.gotItLabel) },
)

/** The app's privacy policy, shipped as assets/privacy_policy.txt. */
@Composable
internal fun PrivacyDialog(close: () -> Unit) {
    val context = LocalContext.current
    // Remembered without a key, so the asset is read once each time the dialog enters composition.
    val text = remember { context.assets.open("privacy_policy.txt").bufferedReader().use { it.readText() } }
    AlertDialog(
        onDismissRequest = close,
        text = { Text(text = text, modifier = Modifier.verticalScroll(rememberScrollState())) },
        confirmButton = { TextButton(onClick = close, content = L.closeLabel) },
    )
}

@Composable
internal fun Thumbnail(file: File) {
    // Decoded once per file. BitmapFactory gives null for a missing or unreadable file, and then
    // no thumbnail is drawn.
    val bitmap = remember(file) { BitmapFactory.decodeFile(file.path)?.asImageBitmap() } ?: return
    Image(bitmap = bitmap, contentDescription = file.name, modifier = Modifier.size(64.dp).padding(2.dp))
}

/**
 * Null shows the unknown-calories text. Otherwise the value is rounded half up, so 99.5 becomes
 * 100 kcal.
 */
internal fun kcalText(kcal: Double?) = kcal?.let { "${it.roundToInt()} kcal" } ?: "熱量未知"

/**
 * Opens any URL with an ACTION_VIEW intent. The store link and the https links in this app all go
 * through here.
 */
internal fun Context.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
