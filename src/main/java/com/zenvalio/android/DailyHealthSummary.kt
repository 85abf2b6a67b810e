package com.zenvalio.android

/**
 * Summary of one day's health data; zero or null fields mean no data.
 */
data class DailyHealthSummary(
    val steps: Long = 0,
    val activeKcal: Int = 0,
    val sleepMinutes: Long = 0,
    val latestWeightKg: Double? = null,
    val avgHeartRateBpm: Long? = null,
    val exerciseSessionsCount: Int = 0,
    val exerciseMinutes: Int = 0,
)
