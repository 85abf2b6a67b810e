/*
 * Holds one exercise's name, category, image list and tip as plain values.
 */
package com.zenvalio.android

data class Exercise(val name: String, val category: String, val images: List<String>, val tip: String)
