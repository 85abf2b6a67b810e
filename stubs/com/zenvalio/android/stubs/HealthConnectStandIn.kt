/*
 * Every test client keeps inserted records in one list and answers reads and a few aggregate
 * metrics by filtering that list by record type and a time range closed at both ends.
 */
package com.zenvalio.android.stubs

import android.app.Application
import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.InstantaneousRecord
import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlin.reflect.KClass
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RuntimeEnvironment

/**
 * Stand-in for Health Connect, the device service that Robolectric lacks. This Robolectric shadow of
 * HealthConnectClient's companion (registered in robolectric.properties) reports Health Connect as
 * available and hands the app's getOrCreate(context) one in-memory client per test, which keeps the
 * records a run inserts and answers reads and aggregates from them.
 */
@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion", isInAndroidSdk = false)
class ShadowHealthConnectClient {
    /**
     * Always reports available, unlike the library, whose status depends on the provider on the
     * device.
     */
    @Implementation fun getSdkStatus(context: Context, providerPackageName: String) = HealthConnectClient.SDK_AVAILABLE

    @Implementation fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient = client

    companion object {
        private var owner: Application? = null
        private var current = InMemoryHealthConnect()

        /** One client per test: Robolectric gives each test a new Application. */
        val client: InMemoryHealthConnect
            get() {
                val app = RuntimeEnvironment.getApplication()
                if (app !== owner) { owner = app; current = InMemoryHealthConnect() }
                return current
            }
    }
}

/** Records in memory; a record belongs to a range when it starts (or, instantaneous, happens) inside it. */
class InMemoryHealthConnect : HealthConnectClient {
    private val records = mutableListOf<Record>()
    /** What the user granted in Health Connect's own permission screen. */
    var granted: Set<String> = emptySet()

    override val permissionController = object : PermissionController {
        override suspend fun getGrantedPermissions() = granted
        override suspend fun revokeAllPermissions() { granted = emptySet() }
    }

    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
        this.records += records
        // The ids are random and never stored in the records, unlike Health Connect, which assigns
        // ids that reads return.
        return InsertRecordsResponse(records.map { UUID.randomUUID().toString() })
    }

    private fun Record.start(): Instant = (this as? IntervalRecord)?.startTime ?: (this as InstantaneousRecord).time

    /**
     * Open-ended ranges throw here, unlike the library, which accepts them.
     */
    private fun <T : Record> find(type: KClass<T>, range: TimeRangeFilter): List<T> =
        records.filterIsInstance(type.java).filter { val t = it.start(); t >= range.startTime!! && t < range.endTime!! }

    /**
     * Page size, ordering and data origins are ignored and no page token is returned.
     */
    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>) =
        ReadRecordsResponse(find(request.recordType, request.timeRangeFilter), null)

    override suspend fun aggregate(request: AggregateRequest): AggregationResult {
        // The request keeps its metrics and range internal to the library.
        fun field(name: String) = request.javaClass.getMethod("get$name\$connect_client_release").invoke(request)
        val range = field("TimeRangeFilter") as TimeRangeFilter
        @Suppress("UNCHECKED_CAST") val metrics = field("Metrics") as Set<AggregateMetric<*>>
        val longs = mutableMapOf<String, Long>()
        val doubles = mutableMapOf<String, Double>()
        fun <T : Record, N> total(metric: AggregateMetric<*>, type: KClass<T>, into: MutableMap<String, N>, of: (List<T>) -> N) =
            find(type, range).takeIf { it.isNotEmpty() }?.let { into[metric.metricKey] = of(it) }
        // Only five metrics are summed; others throw, unlike the library.
        metrics.forEach { m ->
            when (m) {
                StepsRecord.COUNT_TOTAL -> total(m, StepsRecord::class, longs) { it.sumOf { r -> r.count } }
                ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL -> total(m, ActiveCaloriesBurnedRecord::class, doubles) { it.sumOf { r -> r.energy.inKilocalories } }
                TotalCaloriesBurnedRecord.ENERGY_TOTAL -> total(m, TotalCaloriesBurnedRecord::class, doubles) { it.sumOf { r -> r.energy.inKilocalories } }
                SleepSessionRecord.SLEEP_DURATION_TOTAL -> total(m, SleepSessionRecord::class, longs) { it.sumOf { r -> Duration.between(r.startTime, r.endTime).toMillis() } }
                HeartRateRecord.BPM_AVG -> find(HeartRateRecord::class, range).flatMap { it.samples }.takeIf { it.isNotEmpty() }
                    ?.let { s -> longs[m.metricKey] = Math.round(s.map { it.beatsPerMinute }.average()) }
                else -> throw UnsupportedOperationException("metric not used by the app: ${m.metricKey}")
            }
        }
        return AggregationResult(longs, doubles, emptySet())
    }

    private fun unused(): Nothing = throw UnsupportedOperationException("not called by the app")
    override suspend fun updateRecords(records: List<Record>) = unused()
    override suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) = unused()
    override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) = unused()
    override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> = unused()
    override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> = unused()
    override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> = unused()
    override suspend fun getChangesToken(request: ChangesTokenRequest): String = unused()
    override suspend fun getChanges(changesToken: String): ChangesResponse = unused()
}
