/*
 * Tests the daily summary built by HealthConnectBridge.readDailySummary, with records inserted
 * into ShadowHealthConnectClient's client at fixed minutes after local midnight. One test grants
 * the bridge's permissions through the activity's permission request and steps through days on
 * screen. The other tests read summaries directly to check the rules for calories, weight and
 * exercise minutes.
 */
package com.zenvalio.android

import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Mass
import androidx.test.core.app.ApplicationProvider
import com.zenvalio.android.stubs.ShadowHealthConnectClient
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HealthTest {
    @get:Rule val rule = appRule()
    private val today = LocalDate.now()
    private val zone = ZoneId.systemDefault()
    private val meta = Metadata.manualEntry()

    /** An instant [minutes] after local midnight of [day]. */
    private fun at(day: LocalDate, minutes: Long) = day.atStartOfDay(zone).toInstant().plusSeconds(minutes * 60)

    private fun insert(vararg records: Record) = runBlocking { ShadowHealthConnectClient.client.insertRecords(records.toList()) }

    /**
     * getOrThrow turns a failed read into a test failure.
     */
    private fun summary(day: String) = runBlocking { HealthConnectBridge.readDailySummary(ApplicationProvider.getApplicationContext(), day) }.getOrThrow()

    @Test fun afterThePermissionIsGrantedTheOverviewShowsTheChosenDaysSummary() {
        // Yesterday's records: Health Connect refuses records that start in the future.
        val day = today.minusDays(1)
        // Sleep runs 01:00 to 08:00, 420 minutes; the heart rate samples 70 and 80 average 75; the
        // run lasts 10:00 to 10:45, 45 minutes; the 1234 steps fall on the day before.
        insert(
            StepsRecord(at(day, 480), null, at(day, 540), null, 6000, meta),
            ActiveCaloriesBurnedRecord(at(day, 480), null, at(day, 540), null, Energy.kilocalories(320.0), meta),
            SleepSessionRecord(at(day, 60), null, at(day, 480), null, meta),
            WeightRecord(at(day, 420), null, Mass.kilograms(68.5), meta),
            HeartRateRecord(at(day, 480), null, at(day, 481), null, listOf(70L, 80L).map { HeartRateRecord.Sample(at(day, 480), it) }, meta),
            ExerciseSessionRecord(at(day, 600), null, at(day, 645), null, meta, ExerciseSessionRecord.EXERCISE_TYPE_RUNNING, exerciseRoute = null),
            StepsRecord(at(day.minusDays(1), 600), null, at(day.minusDays(1), 660), null, 1234, meta),
        )
        rule.started().click("授權連結")
        // Health Connect's permission screen answers as the host: the grant is stored and the result returned.
        val request = shadowOf(rule.activity).lastRequestedPermission
        // The request must ask for exactly the bridge's permission set.
        assertEquals(HealthConnectBridge.permissions, request.requestedPermissions.toSet())
        // The grant is stored on the client before the result is delivered, so the reads that
        // follow are allowed.
        ShadowHealthConnectClient.client.granted = HealthConnectBridge.permissions
        @Suppress("DEPRECATION")
        rule.runOnUiThread { rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size)) }
        // Today has no records, so each value reads 無資料.
        rule.waitFor("步數 無資料 · 動態消耗 無資料 · 睡眠 無資料")
        // The 320 kcal comes from the active calories record.
        rule.click("‹ 前一天").waitFor("步數 6000 步 · 動態消耗 320 kcal · 睡眠 420 分鐘")
        assertTrue(rule.has("最新體重 68.5 kg · 平均心率 75 bpm · 手錶運動 1 次／45 分鐘"))
        // Two days back only the 1234 steps record exists.
        rule.click("‹ 前一天").waitFor("步數 1234 步 · 動態消耗 無資料 · 睡眠 無資料")
        // The 今天 button returns straight to the current day from any earlier one.
        rule.click("今天").waitFor("步數 無資料", substring = true)
    }

    @Test fun totalCaloriesCountOnlyWhenNoActiveValueExists() {
        val day = today.minusDays(2)
        insert(TotalCaloriesBurnedRecord(at(day, 60), null, at(day, 120), null, Energy.kilocalories(1800.0), meta))
        // With only a total record present, its 1800 kcal is used.
        assertEquals(1800, summary("$day").activeKcal)
        insert(ActiveCaloriesBurnedRecord(at(day, 60), null, at(day, 120), null, Energy.kilocalories(250.4), meta))
        // Once an active record exists, its 250.4 kcal replaces the total and is read as 250.
        assertEquals(250, summary("$day").activeKcal)
    }

    @Test fun weightComesFromThe30DaysBeforeTheDaysEnd() {
        val day = today.minusDays(3)
        insert(WeightRecord(at(day.minusDays(31), 600), null, Mass.kilograms(80.0), meta))
        // A weight from 31 days before lies outside the window, so there is none.
        assertNull(summary("$day").latestWeightKg)
        insert(WeightRecord(at(day.minusDays(30), 600), null, Mass.kilograms(75.0), meta), WeightRecord(at(day.plusDays(1), 10), null, Mass.kilograms(60.0), meta))
        // A weight from exactly 30 days before counts, while the one on the next day lies past the
        // day's end, so 75 is taken over 60.
        assertEquals(75.0, summary("$day").latestWeightKg!!, 1e-9)
    }

    @Test fun exerciseMinutesAreTruncatedPerSession_andABadDayIsToday() {
        insert(
            ExerciseSessionRecord(at(today, 0), null, at(today, 0).plusSeconds(90), null, meta, ExerciseSessionRecord.EXERCISE_TYPE_YOGA, exerciseRoute = null),
            ExerciseSessionRecord(at(today, 0), null, at(today, 0).plusSeconds(59), null, meta, ExerciseSessionRecord.EXERCISE_TYPE_YOGA, exerciseRoute = null),
        )
        // An unparseable day falls back to today, where both sessions are stored.
        val s = summary("not a day")
        assertEquals(2 to 1, s.exerciseSessionsCount to s.exerciseMinutes)
    }
}
