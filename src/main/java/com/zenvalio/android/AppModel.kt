/*
 * Keeps the app's locally stored meals, water entries, workouts and clips, plus catalogues read
 * from bundled assets, as Compose state for the UI. On creation a coroutine runs the load closure
 * on the IO dispatcher, then sets ready, or sets error if loading throws. Every write goes through
 * mutate or importPhotos, and both refuse to start while busy is true. reload replaces the record
 * lists from the store. loadAssets builds the brand menus by merging chain nutrition entries with
 * menu name lists.
 */
package com.zenvalio.android

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class AppModel(app: Application) : AndroidViewModel(app) {
    private val store = Store(app)
    /**
     * The directory is created at construction. Meals refer to photos by file names resolved
     * against it.
     */
    val photoDir = File(app.filesDir, "photos").apply { mkdirs() }
    var meals by mutableStateOf<List<Meal>>(emptyList()); private set
    var waters by mutableStateOf<List<Water>>(emptyList()); private set
    var workouts by mutableStateOf<List<Workout>>(emptyList()); private set
    var clips by mutableStateOf<List<Clip>>(emptyList()); private set
    var brands by mutableStateOf<List<MenuBrand>>(emptyList()); private set
    var workoutTypes by mutableStateOf<List<WorkoutType>>(emptyList()); private set
    var exercises by mutableStateOf<List<Exercise>>(emptyList()); private set
    var ready by mutableStateOf(false); private set
    /**
     * The setter is internal so closures in this module can change it.
     */
    var busy by mutableStateOf(false); internal set
    var error by mutableStateOf<String?>(null)

    init {
        viewModelScope.launch {
            // ready becomes true only if the load closure returns normally. After a failure it
            // stays false and error holds the message.
            try { withContext(Dispatchers.IO, AppModelLoadClosure(this@AppModel)); ready = true }
            catch (_: Exception) { error = "無法載入本機資料，請重新開啟 App。資料未被清除。" }
        }
    }
    internal fun reload() {
        // Each record kind is read from the store and mapped through its from factory, so one
        // malformed record makes reload throw.
        meals = store.read("meal").map(Meal::from); waters = store.read("water").map(Water::from)
        workouts = store.read("workout").map(Workout::from); clips = store.read("clip").map(Clip::from)
    }
    private fun asset(n: String): JSONArray = JSONArray(getApplication<Application>().assets.open(n).bufferedReader().use { it.readText() })
    internal fun loadAssets() {
        workoutTypes = asset("workout_types.json").objects().map { WorkoutType(it.getString("id"), it.getString("name")) }
        exercises = asset("exercises.json").objects().map { Exercise(it.getString("name"), it.getString("category"), it.getJSONArray("images").strings(), it.optString("tip")) }
        val m = asset("restaurant_menus.json").objects(); val g = m.groupBy { it.getString("brand") }
        // Chains without a country count as local ones
        val c = asset("chains.json").objects().filter { it.isNull("country") || it.optString("country") == "台灣" }.groupBy { it.optString("brand", it.getString("category")) }
        // A brand appears if it has menu entries, chain entries or both. Per-serving kcal is the
        // per-100 g kcal times servingGrams divided by 100; for example, 250 kcal per 100 g at 120
        // g gives 300.
        brands = (g.keys + c.keys).sorted().map { b ->
            val list = g[b] ?: emptyList(); val chain = c[b] ?: emptyList()
            // Calories per serving only when the chain itself published a sourced kcal value
            val items = chain.map { c-> val unknown=c.optJSONArray("unknown")?.strings() ?: emptyList(); val vals=c.getJSONObject("per100g"); FoodItem(c.getString("name"), b, if ("kcal" in unknown||vals.isNull("kcal")||c.optString("source")!="chain"||c.optString("sourceURL").isBlank()) null else vals.getDouble("kcal")*c.getDouble("servingGrams")/100.0, c.optString("servingName"), c.optString("sourceURL"), c.optString("retrieved")) }.toMutableList()
            // A menu name already listed by a chain entry is skipped. If a chain lists X and the
            // menu lists X and Y, only Y is added, with null kcal.
            val existing = items.map { it.name }.toSet()
            list.forEach { item -> item.getJSONArray("items").strings().filterNot(existing::contains).forEach { items += FoodItem(it, b, null, "菜單參考", item.getString("sourceURL"), item.getString("retrieved")) } }
            // Category comes from the first menu entry, falling back to category(b). Items are
            // deduplicated by name plus serving, and blank source links are dropped.
            MenuBrand(b, list.firstOrNull()?.getString("category") ?: category(b), items.distinctBy { "${it.name}${it.serving}" }, list.map { it.optString("notes") }.distinct().joinToString("\n"), (list.map { it.getString("sourceURL") } + items.map { it.source }).filter { it.isNotBlank() }.distinct())
        }
    }
    /**
     * While busy, a call returns at once, so the block never runs and done is not called.
     */
    private fun mutate(block: () -> Unit, done: () -> Unit = {}) { if (busy) return; busy = true; viewModelScope.launch(block = AppModelMutateClosure(done, this, block)) }
    /**
     * The old version is looked up in memory before the write. After the write, photos it had that
     * the new meal lacks are deleted from photoDir.
     */
    fun saveMeal(meal: Meal, done: () -> Unit) { mutate({ require(meal.photos.size <= 5 && meal.name.isNotBlank()); val old = meals.firstOrNull { it.id == meal.id }; store.put("meal", meal.id, meal.json()); old?.photos?.filterNot(meal.photos::contains)?.forEach { File(photoDir,it).delete() } }, done) }
    fun deleteMeal(meal: Meal) = mutate({ store.remove("meal", meal.id); meal.photos.forEach { File(photoDir,it).delete() } })
    /**
     * A volume rejected by validWaterVolume makes require throw inside the block.
     */
    fun addWater(ml: Int, date: String = today()) = mutate({ require(validWaterVolume(ml)); val w=Water(date=date, ml=ml); store.put("water", w.id, w.json()) })
    fun deleteWater(w: Water) = mutate({ store.remove("water", w.id) })
    fun saveWorkout(w: Workout, done: () -> Unit) = mutate({ store.put("workout", w.id, w.json()) }, done)
    fun deleteWorkout(w: Workout) = mutate({ store.remove("workout", w.id) })
    /**
     * A clip needs start at least 0 and end strictly later, so start 0 with end 0 is rejected.
     */
    fun saveClip(c: Clip, done: () -> Unit) = mutate({ require(c.start >= 0 && c.end > c.start); store.put("clip", c.id, c.json()) }, done)
    fun deleteClip(c: Clip) = mutate({ store.remove("clip", c.id) })
    /**
     * Uses the same busy guard as mutate, but hands the URIs and the remaining count to its own
     * closure.
     */
    fun importPhotos(uris: List<Uri>, remaining: Int, done: (List<String>) -> Unit) { if (busy) return; busy = true; viewModelScope.launch(block = AppModelImportPhotosClosure(done, uris, remaining, this)) }
    /**
     * Closes the store when the model is cleared.
     */
    override fun onCleared() { store.close() }
}
