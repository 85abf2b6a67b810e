/*
 * Reads one calendar day's health totals from Health Connect and packs them into a
 * DailyHealthSummary wrapped in a Result. The class is itself a suspending function that takes a
 * CoroutineScope, so callers invoke it like a lambda, though the scope argument is never used.
 * Each call gets a client, works out the local-day bounds, then runs one aggregate request and two
 * record reads. Any exception from these steps is returned as a failure instead of being thrown.
 */
package com.zenvalio.android

import android.content.Context

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter

import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope

internal class HealthConnectBridgeReadDailySummaryClosure(
    private val context: Context,
    private val dayStr: String,
) : suspend (CoroutineScope) -> Result<DailyHealthSummary> {

    override suspend fun invoke(scope: CoroutineScope): Result<DailyHealthSummary> =
        runCatching {
            val client = HealthConnectClient.getOrCreate(context)
            // A dayStr that is not in ISO yyyy-MM-dd form, such as a slash-separated string,
            // quietly falls back to today's date instead of failing.
            val date = runCatching { LocalDate.parse(dayStr) }.getOrElse { LocalDate.now() }
            val zone = ZoneId.systemDefault()
            // The day runs from local midnight to the next local midnight in the system zone, so a
            // day with a daylight-saving shift spans 23 or 25 hours.
            val start = date.atStartOfDay(zone).toInstant()
            val end = date.plusDays(1).atStartOfDay(zone).toInstant()
            val range = TimeRangeFilter.between(start, end)
            val aggregated = client.aggregate(
                AggregateRequest(
                    metrics = setOf(
                        StepsRecord.COUNT_TOTAL,
                        ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL,
                        TotalCaloriesBurnedRecord.ENERGY_TOTAL,
                        SleepSessionRecord.SLEEP_DURATION_TOTAL,
                        HeartRateRecord.BPM_AVG,
                    ),
                    timeRangeFilter = range,
                )
            )
            // Latest weight sample within the 30 days leading up to the end of the requested day
            val weightSample = client.readRecords(
                ReadRecordsRequest(
                    WeightRecord::class,
                    TimeRangeFilter.between(date.minusDays(30).atStartOfDay(zone).toInstant(), end),
                )
            ).records.maxByOrNull { it.time }?.weight?.inKilograms
            val exercise = client.readRecords(ReadRecordsRequest(ExerciseSessionRecord::class, range)).records
            // Each session is cut down to whole minutes, and a session that ends before it starts
            // counts as zero. For example, a session of 45 min 50 s adds 45.
            val exerciseMinutes = exercise.sumOf { Duration.between(it.startTime, it.endTime).toMinutes().toInt().coerceAtLeast(0) }
            // Active calories take priority, and total burned energy is used only when there is no
            // active total. Missing counts become 0, while weight and heart rate stay null when
            // absent.
            DailyHealthSummary(
                steps = aggregated[StepsRecord.COUNT_TOTAL] ?: 0L,
                activeKcal = (aggregated[ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL]
                    ?: aggregated[TotalCaloriesBurnedRecord.ENERGY_TOTAL])?.inKilocalories?.roundToInt() ?: 0,
                sleepMinutes = aggregated[SleepSessionRecord.SLEEP_DURATION_TOTAL]?.toMinutes() ?: 0L,
                latestWeightKg = weightSample,
                avgHeartRateBpm = aggregated[HeartRateRecord.BPM_AVG],
                exerciseSessionsCount = exercise.size,
                exerciseMinutes = exerciseMinutes,
            )
        }
}
