/*
 * Hosts the app's Compose UI, showing AppNav inside a Material theme Surface.
 */
package com.zenvalio.android

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface

/**
 * Android 原生版入口：启用 edge-to-edge 并设置 Compose 内容。
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate must run first so the activity is set up before edge-to-edge and
        // content are applied.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            MaterialTheme {
                Surface { AppNav() }
            }
        }
    }
}
