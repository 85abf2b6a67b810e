/*
 * Reads a day's Health Connect data and shows it as a two-line summary on the overview. The bridge
 * object lists the needed read permissions, checks whether the Health Connect SDK is available,
 * and reads the summary on the IO dispatcher. HealthSummary passes three gates in order:
 * availability (otherwise an install link), all permissions granted (otherwise a request button),
 * and finally the loaded summary.
 */
package com.zenvalio.android

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zenvalio.android.ComposableSingletonsSyncUiKt as S

object HealthConnectBridge {
    /** Read access to the record types that the daily summary reads. */
    val permissions = setOf(
        StepsRecord::class, ActiveCaloriesBurnedRecord::class, TotalCaloriesBurnedRecord::class, SleepSessionRecord::class,
        WeightRecord::class, HeartRateRecord::class, ExerciseSessionRecord::class,
    ).map { HealthPermission.getReadPermission(it) }.toSet()

    /**
     * Any status other than SDK_AVAILABLE, such as a required provider update, counts as
     * unavailable and leads to the install link.
     */
    fun isAvailable(context: Context) = HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

    /**
     * The read runs on the IO dispatcher. The caller unwraps the result with getOrNull, so a
     * failed read leaves nothing to show.
     */
    suspend fun readDailySummary(context: Context, day: String) =
        withContext(Dispatchers.IO, HealthConnectBridgeReadDailySummaryClosure(context, day))
}

/** The overview's Health Connect line: install link, permission request, or the day's summary. */
@Composable
internal fun HealthSummary(day: String) {
    val context = LocalContext.current
    if (!HealthConnectBridge.isAvailable(context)) {
        TextButton(onClick = { context.openUrl("market://details?id=com.google.android.apps.healthdata") }, content = S.installHealthConnectLabel)
        return
    }
    // Null until the granted set has been fetched, so the grant button also shows briefly while it
    // loads.
    var granted by remember { mutableStateOf<Set<String>?>(null) }
    // The request result replaces the granted set, so granting everything moves straight on to the
    // summary without another fetch.
    val request = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted = it }
    LaunchedEffect(Unit) { granted = HealthConnectClient.getOrCreate(context).permissionController.getGrantedPermissions() }
    // All seven read permissions are required, and a partial grant still shows the button.
    if (granted?.containsAll(HealthConnectBridge.permissions) != true) {
        TextButton(onClick = { request.launch(HealthConnectBridge.permissions) }, content = S.grantAccessLabel)
        return
    }
    // Keyed on day, so switching days clears the old summary. Until the new one loads, or if the
    // read fails, nothing is drawn.
    var summary by remember(day) { mutableStateOf<DailyHealthSummary?>(null) }
    LaunchedEffect(day) { summary = HealthConnectBridge.readDailySummary(context, day).getOrNull() }
    val s = summary ?: return
    // Null, Int 0 and Long 0 count as missing, so 0 steps shows the no-data text. Any other value
    // prints with its unit, for example 6500 steps.
    fun shown(value: Any?, unit: String) = if (value == null || value == 0 || value == 0L) "無資料" else "$value $unit"
    Text(text = "步數 ${shown(s.steps, "步")} · 動態消耗 ${shown(s.activeKcal, "kcal")} · 睡眠 ${shown(s.sleepMinutes, "分鐘")}")
    Text(text = "最新體重 ${shown(s.latestWeightKg, "kg")} · 平均心率 ${shown(s.avgHeartRateBpm, "bpm")} · 手錶運動 ${shown(s.exerciseSessionsCount, "次")}／${shown(s.exerciseMinutes, "分鐘")}")
}
