package com.zenvalio.android

import androidx.compose.runtime.Composable

@Composable
fun MangApp(viewModel: AppModel) {
    ComposableSingletons.headerSurface()
}
