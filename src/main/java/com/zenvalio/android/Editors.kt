/*
 * Full-screen editors for meal cards, workouts and saved YouTube clips, plus a clip player that
 * asks for consent first. Each editor keeps a working copy of its record in Compose state and
 * changes it only through copy(). Save passes the finished value to the model's save method along
 * with the close callback. MealEditor collects food items from three sources: typed by hand,
 * picked from the bundled chain menus, or returned by the cloud photo analysis. All three go
 * through one addItems lambda. Searches filter case-insensitively on each recomposition and show
 * results PAGE at a time, using a counter that resets when the query changes.
 */
package com.zenvalio.android

import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import com.zenvalio.android.ComposableSingletons as L
import com.zenvalio.android.ComposableSingletonsSyncUiKt as S

/** How many brand items or library exercises one page shows before "show more". */
private const val PAGE = 5

/** A full-screen dialog whose body scrolls. */
@Composable
private fun Sheet(close: () -> Unit, body: @Composable ColumnScope.() -> Unit) =
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Turning off the platform default width above lets this surface cover the whole screen
        // instead of sitting in a centred dialog box.
        Surface(Modifier.fillMaxSize()) {
            // The scroll state is remembered inside the dialog's own composition, so each newly
            // opened sheet starts scrolled to the top.
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), content = body)
        }
    }

/**
 * Close only calls close: the edited copy lives in this composable's state, and nothing reaches
 * the model until Save hands the final copy to vm.saveMeal.
 */
@Composable
internal fun MealEditor(vm: AppModel, initial: Meal, close: () -> Unit) {
    val context = LocalContext.current
    // Remembered without a key, so if the caller passes a different initial meal while this editor
    // stays composed, the working copy keeps the old one.
    var meal by remember { mutableStateOf(initial) }
    var manualOpen by remember { mutableStateOf(false) }
    var brandsOpen by remember { mutableStateOf(false) }
    // Set just before the camera launches, because the result callback receives only a success
    // flag and needs this to know which file the photo was written to.
    var cameraUri by remember { mutableStateOf<Uri?>(null) }
    // Asks the model to import at most 5 minus the photos already attached (for example, 2 when
    // the card holds 3), and appends whatever names come back. A cancelled pick delivers an empty
    // list and does nothing.
    val addPhotos: (List<Uri>) -> Unit = { uris ->
        if (uris.isNotEmpty()) vm.importPhotos(uris, 5 - meal.photos.size) { meal = meal.copy(photos = meal.photos + it) }
    }
    // The system picker also caps a single pick at 5 items. The limit of remaining slots on the
    // card is applied afterwards in addPhotos.
    val album = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(5), addPhotos)
    // A failed or cancelled shot gives ok = false, and no photo is added.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok -> cameraUri?.takeIf { ok }?.let { addPhotos(listOf(it)) } }
    // The shared sink for manual items, menu items and AI results. Items are appended, and
    // duplicates are kept.
    val addItems: (List<FoodItem>) -> Unit = { meal = meal.copy(items = meal.items + it) }
    Sheet(close) {
        OutlinedTextField(value = meal.name, onValueChange = { meal = meal.copy(name = it) }, label = L.mealNameLabel, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = meal.note, onValueChange = { meal = meal.copy(note = it) }, label = L.mealTextLabel, modifier = Modifier.fillMaxWidth())
        // Items are removed by position rather than value, so two identical entries can be removed
        // one at a time.
        meal.items.forEachIndexed { index, item ->
            Row {
                Text(text = "${item.name} · ${kcalText(item.kcal)}", modifier = Modifier.weight(1f))
                TextButton(onClick = { meal = meal.copy(items = meal.items.filterIndexed { i, _ -> i != index }) }, content = L.removeEntryLabel)
            }
        }
        OutlinedButton(onClick = { manualOpen = true }) { L.manualItemTitle() }
        OutlinedButton(onClick = { brandsOpen = true }, content = L.restaurantMenuButton)
        // Removing by name with minus drops only the first matching entry of the photo list.
        meal.photos.forEach { name ->
            Row {
                // Stored photo names are resolved against the model's photo directory.
                Thumbnail(File(vm.photoDir, name))
                TextButton(onClick = { meal = meal.copy(photos = meal.photos - name) }, content = L.removeItemLabel)
            }
        }
        Row {
            OutlinedButton(onClick = { album.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, content = L.pickFromAlbumLabel)
            // Each shot gets a new uid-named file under the cache's camera folder, and mkdirs
            // creates that folder on first use. The authority must match the FileProvider declared
            // for the app, here the package name plus .fileprovider.
            OutlinedButton(onClick = {
                val shot = File(context.cacheDir, "camera/${uid()}.jpg").apply { parentFile?.mkdirs() }
                cameraUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", shot).also { camera.launch(it) }
            }, content = L.takePhotoLabel)
        }
        // Only the first attached photo is analysed, with the meal's note as the hint. With no
        // photos the analyzer leaves composition, and its results and errors reset.
        meal.photos.firstOrNull()?.let { SmartPhotoMealAnalyzer(File(vm.photoDir, it), meal.note, addItems) }
        Row {
            Button(onClick = { vm.saveMeal(meal, close) }, content = L.saveMealLabel)
            TextButton(onClick = close, content = L.closeLabel)
        }
    }
    // The dialogs are composed after the sheet so they appear above it. Adding from the brand
    // browser leaves it open, so several menu items can be added in one visit.
    if (manualOpen) ManualItemDialog(add = { addItems(listOf(it)) }) { manualOpen = false }
    if (brandsOpen) BrandBrowser(vm.brands, add = { addItems(listOf(it)) }) { brandsOpen = false }
}

/**
 * Add is enabled only for a non-blank name. It trims the name, turns empty or unparsable kcal into
 * null (which kcalText shows as unknown calories), then closes the dialog.
 */
@Composable
private fun ManualItemDialog(add: (FoodItem) -> Unit, close: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var kcal by remember { mutableStateOf("") }
    Sheet(close) {
        L.manualItemTitle()
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(text = "品項名稱") })
        OutlinedTextField(value = kcal, onValueChange = { kcal = it }, label = { Text(text = "熱量 kcal") })
        Row {
            TextButton(onClick = { add(FoodItem(name.trim(), kcal = kcal.toDoubleOrNull())); close() }, enabled = name.isNotBlank(), content = L.addItemLabel)
            TextButton(onClick = close, content = L.cancelLabel)
        }
    }
}

/** Chain menus from the assets: brands first, then one brand's items. */
@Composable
private fun BrandBrowser(brands: List<MenuBrand>, add: (FoodItem) -> Unit, close: () -> Unit) {
    // One sheet with two levels: a null brand shows the brand list, choosing a brand switches to
    // its items, and Back resets brand to null.
    val context = LocalContext.current
    var query by remember { mutableStateOf("") }
    var brand by remember { mutableStateOf<MenuBrand?>(null) }
    // Keyed on brand, so the item search clears whenever a different brand is opened.
    var itemQuery by remember(brand) { mutableStateOf("") }
    // Keyed on brand and item query, so any change resets the page to PAGE. Each show-more tap
    // adds PAGE: with 12 matches, 5 show at first, then 10, then all 12.
    var shown by remember(brand, itemQuery) { mutableStateOf(PAGE) }
    Sheet(close) {
        // Copied into a local val because a delegated var cannot be smart-cast to non-null.
        val open = brand
        if (open == null) {
            OutlinedTextField(value = query, onValueChange = { query = it }, label = L.searchBrandLabel, modifier = Modifier.fillMaxWidth())
            // Matches the query against brand name or category, ignoring case. An empty query
            // matches every brand, and the brand list is not paged.
            brands.filter { it.name.contains(query, true) || it.category.contains(query, true) }.forEach { b ->
                InfoCard(Modifier.clickable { brand = b }) {
                    Text(text = b.name, fontWeight = FontWeight.Bold)
                    Text(text = b.category)
                    if (b.notes.isNotBlank()) Text(text = b.notes)
                }
            }
            TextButton(onClick = close, content = L.closeLabel)
        } else {
            TextButton(onClick = { brand = null }, content = L.backToBrandsLabel)
            Text(text = open.name, fontWeight = FontWeight.Bold)
            OutlinedTextField(value = itemQuery, onValueChange = { itemQuery = it }, label = L.searchMealLabel, modifier = Modifier.fillMaxWidth())
            // Item search looks at item names only.
            val found = open.items.filter { it.name.contains(itemQuery, true) }
            found.take(shown).forEach { item ->
                InfoCard {
                    Text(text = item.name, fontWeight = FontWeight.Bold)
                    Text(text = "${item.serving} · ${kcalText(item.kcal)}")
                    TextButton(onClick = { add(item) }, content = L.addThisMealLabel)
                }
            }
            // Shown only while matches remain hidden; for example, 7 found with 5 shown.
            if (found.size > shown) TextButton(onClick = { shown += PAGE }, content = L.showMoreItemsLabel)
            // Only the first listed source is offered, and a brand with no sources gets no link.
            open.sources.firstOrNull()?.let { url -> TextButton(onClick = { context.openUrl(url) }, content = L.officialMenuLabel) }
        }
    }
}

/** Cloud AI analysis of the card's first photo, with the note as hint. */
@Composable
private fun SmartPhotoMealAnalyzer(firstPhoto: File, hint: String, add: (List<FoodItem>) -> Unit) {
    // The results live in MutableState holders rather than delegated vars, because the holders
    // themselves are handed to the launched block, which is how its results reach this UI.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val aiLoading = remember { mutableStateOf(false) }
    // The quota is read once when the analyzer enters composition. After that, only the launched
    // block can change the count shown on the button.
    val remaining = remember { mutableStateOf(CloudFoodAIService.remainingQuota(context)) }
    val aiSummary = remember { mutableStateOf("") }
    val cloudItems = remember { mutableStateOf<List<FoodItem>>(emptyList()) }
    val aiError = remember { mutableStateOf("") }
    var heatOpen by remember { mutableStateOf(false) }
    // Disabled while a request is running, so one tap starts at most one analysis. The previous
    // error is cleared before launching.
    Button(enabled = !aiLoading.value, onClick = {
        aiLoading.value = true
        aiError.value = ""
        scope.launch(block = SyncUiSmartPhotoMealAnalyzerClosure(context, firstPhoto, hint, aiLoading, remaining, aiSummary, cloudItems, aiError))
    }) { Text(text = "雲端 AI 分析照片（今日剩餘 ${remaining.value} 次）") }
    if (aiLoading.value) CircularProgressIndicator()
    if (aiSummary.value.isNotBlank()) Text(text = aiSummary.value, fontWeight = FontWeight.Bold)
    // Each suggested item can be added on its own. The list stays on screen after adding, so
    // tapping again adds a duplicate.
    cloudItems.value.forEach { item ->
        Row {
            Column(Modifier.weight(1f)) {
                Text(text = item.name)
                Text(text = "${item.serving} · ${kcalText(item.kcal)}")
            }
            TextButton(onClick = { add(listOf(item)) }, content = S.addToPlateLabel)
        }
    }
    // Adds the whole suggestion list in one call.
    if (cloudItems.value.isNotEmpty()) TextButton(onClick = { add(cloudItems.value) }, content = S.addAllLabel)
    if (aiError.value.isNotBlank()) Text(text = aiError.value, color = MaterialTheme.colorScheme.error)
    TextButton(onClick = { heatOpen = true }, content = L.aiHeatLabel)
    if (heatOpen) InfoDialog(S.aiDetailsBody) { heatOpen = false }
}

@Composable
internal fun WorkoutEditor(vm: AppModel, day: String, close: () -> Unit) {
    // Starts from a blank 30-minute workout on the given day. Minutes, sets, reps and weight are
    // kept as raw text and parsed only on save.
    val context = LocalContext.current
    var workout by remember { mutableStateOf(Workout(date = day, name = "", minutes = 30)) }
    var typeQuery by remember { mutableStateOf("") }
    var actionQuery by remember { mutableStateOf("") }
    // Keyed on the action query, so the visible exercise count returns to PAGE whenever the search
    // changes.
    var shown by remember(actionQuery) { mutableStateOf(PAGE) }
    var minutes by remember { mutableStateOf("30") }
    var sets by remember { mutableStateOf("") }
    var reps by remember { mutableStateOf("") }
    var kg by remember { mutableStateOf("") }
    Sheet(close) {
        OutlinedTextField(value = typeQuery, onValueChange = { typeQuery = it }, label = L.searchExerciseTypeLabel, modifier = Modifier.fillMaxWidth())
        // Type chips are filtered by name; tapping one stores its id as the workout's activity,
        // and the chip whose id matches is shown as selected.
        vm.workoutTypes.filter { it.name.contains(typeQuery, true) }.forEach { t ->
            FilterChip(selected = workout.activity == t.id, onClick = { workout = workout.copy(activity = t.id) }, label = { Text(text = t.name) })
        }
        OutlinedTextField(value = actionQuery, onValueChange = { actionQuery = it }, label = L.searchActionLabel, modifier = Modifier.fillMaxWidth())
        // Exercises match on name or category, ignoring case, and an empty query matches all of
        // them.
        val found = vm.exercises.filter { it.name.contains(actionQuery, true) || it.category.contains(actionQuery, true) }
        found.take(shown).forEach { e ->
            InfoCard {
                Row {
                    e.images.forEach { path ->
                        remember(path) { context.assets.open(path).use { BitmapFactory.decodeStream(it) }?.asImageBitmap() }?.let {
                            Image(bitmap = it, contentDescription = e.name, modifier = Modifier.size(48.dp))
                        }
                    }
                    Column {
                        Text(text = e.name, fontWeight = FontWeight.Bold)
                        Text(text = e.category)
                        Text(text = e.tip)
                    }
                }
                // Copies the exercise name into the name field below, where it can still be
                // edited.
                TextButton(onClick = { workout = workout.copy(name = e.name) }, content = L.recordActionLabel)
            }
        }
        if (found.size > shown) TextButton(onClick = { shown += PAGE }, content = L.showMoreActionsLabel)
        OutlinedTextField(value = workout.name, onValueChange = { workout = workout.copy(name = it) }, label = L.exerciseNameLabel, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = minutes, onValueChange = { minutes = it }, label = { Text(text = "分鐘") })
        OutlinedTextField(value = sets, onValueChange = { sets = it }, label = { Text(text = "組數") })
        OutlinedTextField(value = reps, onValueChange = { reps = it }, label = { Text(text = "次數") })
        OutlinedTextField(value = kg, onValueChange = { kg = it }, label = { Text(text = "重量 kg") })
        OutlinedTextField(value = workout.note, onValueChange = { workout = workout.copy(note = it) }, label = L.exerciseNoteLabel, modifier = Modifier.fillMaxWidth())
        Row {
            // Blank or unparsable fields are saved as 0. For example, sets "" becomes 0, minutes
            // "45" becomes 45, and kg "abc" becomes 0.0.
            Button(onClick = {
                vm.saveWorkout(workout.copy(minutes = minutes.toIntOrNull() ?: 0, sets = sets.toIntOrNull() ?: 0, reps = reps.toIntOrNull() ?: 0, kg = kg.toDoubleOrNull() ?: 0.0), close)
            }, content = L.saveExerciseLabel)
            TextButton(onClick = close, content = L.closeLabel)
        }
    }
}

@Composable
internal fun ClipEditor(vm: AppModel, editing: Clip?, close: () -> Unit) {
    // Edits the given clip, or a new one when editing is null, with defaults of 0 to 60 seconds
    // and the first category chip selected.
    var name by remember { mutableStateOf(editing?.name ?: "") }
    var url by remember { mutableStateOf(editing?.videoId ?: "") }
    var start by remember { mutableStateOf((editing?.start ?: 0).toString()) }
    var end by remember { mutableStateOf((editing?.end ?: 60).toString()) }
    var category by remember { mutableStateOf(editing?.category ?: "肌力") }
    var error by remember { mutableStateOf("") }
    // seconds() reparses the text on each recomposition, and from or to is null whenever the text
    // cannot be read.
    val from = seconds(start)
    val to = seconds(end)
    Sheet(close) {
        OutlinedTextField(value = name, onValueChange = { name = it }, label = L.videoNameLabel, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = url, onValueChange = { url = it }, label = L.youtubeUrlLabel, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = start, onValueChange = { start = it }, label = { Text(text = "開始") })
        Row {
            // An unreadable field counts as 0 for the step buttons, so minus gives 0 and plus
            // gives 1; minus never goes below 0.
            OutlinedButton(onClick = { start = ((from ?: 0) - 1).coerceAtLeast(0).toString() }, content = S.startMinusSecondLabel)
            OutlinedButton(onClick = { start = ((from ?: 0) + 1).toString() }, content = S.startPlusSecondLabel)
        }
        OutlinedTextField(value = end, onValueChange = { end = it }, label = { Text(text = "結束") })
        Row {
            OutlinedButton(onClick = { end = ((to ?: 0) - 1).coerceAtLeast(0).toString() }, content = S.endMinusSecondLabel)
            OutlinedButton(onClick = { end = ((to ?: 0) + 1).toString() }, content = S.endPlusSecondLabel)
        }
        // The slider appears only when both times are readable and start is not after end. It
        // hides while an end earlier than the start is typed.
        if (from != null && to != null && from <= to) {
            // The track spans at least 0 to 600 seconds and stretches to the end time (end 900
            // gives 0 to 900). Dragging rounds both thumbs to whole seconds and overwrites both
            // text fields.
            RangeSlider(value = from.toFloat()..to.toFloat(), valueRange = 0f..maxOf(600, to).toFloat(), onValueChange = { r ->
                start = r.start.roundToInt().toString()
                end = r.endInclusive.roundToInt().toString()
            })
        }
        Row {
            // The chips set one of four preset categories, and the text field below also accepts
            // any other category.
            listOf("肌力", "有氧", "瑜伽", "伸展").forEach { c -> FilterChip(selected = category == c, onClick = { category = c }, label = { Text(text = c) }) }
        }
        OutlinedTextField(value = category, onValueChange = { category = it }, label = L.categoryLabel)
        if (error.isNotBlank()) Text(text = error, color = MaterialTheme.colorScheme.error)
        Row {
            // The first failing check, the link through videoId() and then the times, sets the
            // message shown above. A clip is saved only when all three values exist. It keeps its
            // old id when edited and gets a new uid otherwise.
            Button(onClick = {
                val id = videoId(url)
                error = when {
                    id == null -> "請輸入有效的 YouTube 網址或影片 ID"
                    from == null || to == null -> "時間請填秒數、分:秒或時:分:秒"
                    else -> ""
                }
                if (id != null && from != null && to != null) vm.saveClip(Clip(editing?.id ?: uid(), name, id, from, to, category), close)
            }, content = L.saveVideoLabel)
            TextButton(onClick = close, content = L.closeLabel)
        }
    }
}

/** The notice before any connection to YouTube; the embedded player loads only after agreeing. */
@Composable
internal fun ClipPlayer(clip: Clip, privacy: () -> Unit, close: () -> Unit) {
    val context = LocalContext.current
    // Remembered per opening of the player, so consent is asked again every time a clip is opened.
    var agreed by remember { mutableStateOf(false) }
    Sheet(close) {
        Text(text = clip.name, fontWeight = FontWeight.Bold)
        if (!agreed) {
            Text(text = "播放會連線到 YouTube（Google），適用 YouTube 服務條款與 Google 隱私權政策。")
            Row {
                TextButton(onClick = { context.openUrl("https://www.youtube.com/t/terms") }, content = L.youtubeTermsLabel)
                TextButton(onClick = { context.openUrl("https://policies.google.com/privacy") }, content = L.googlePrivacyLabel)
                TextButton(onClick = privacy, content = L.appPrivacyLabel)
            }
            Button(onClick = { agreed = true }, content = L.agreeLoadVideoLabel)
        } else {
            AndroidView(factory = {
                WebView(it).apply {
                    // JavaScript is enabled for the embedded player, and the clip's start and end
                    // seconds are passed in the embed URL's query.
                    settings.javaScriptEnabled = true
                    loadUrl("https://www.youtube.com/embed/${clip.videoId}?start=${clip.start}&end=${clip.end}")
                }
            }, modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f))
        }
        // Offered both before and after agreeing, and opens the clip at its start second outside
        // the app.
        TextButton(onClick = { context.openUrl("https://www.youtube.com/watch?v=${clip.videoId}&t=${clip.start}s") }, content = L.openOnYoutubeLabel)
        TextButton(onClick = close, content = L.closeLabel)
    }
}
