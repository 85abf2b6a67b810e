/*
 * Supplies the app's Material 3 light colour scheme and three small layout pieces. The pieces are
 * a padded heading, a full-width card that lays its content out in a padded column, and an
 * empty-state card built on that card. Screens call MangTheme around their content so the
 * typography and colours these pieces read from MaterialTheme come from it.
 */
package com.zenvalio.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AppNav() = ComposableSingletons.appWithTheme()

/** The app's colours over MaterialTheme: a fresh green with a warm orange accent. */
@Composable
fun MangTheme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = lightColorScheme(
        primary = Color(0xFF2E7D32), onPrimary = Color.White,
        secondary = Color(0xFFF57C00), onSecondary = Color.White,
        background = Color(0xFFF7F9F4), surface = Color(0xFFF7F9F4),
    ),
    content = content,
)

@Composable
fun Heading(title: String, subtitle: String? = null) {
    // The horizontal 16 dp matches InfoCard's side padding, so headings line up with the cards
    // below them.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(text = title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // With no subtitle only the title is placed, so the heading is a single line.
        if (subtitle != null) Text(text = subtitle, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun Empty(title: String, body: String) = InfoCard {
    // Both texts go into InfoCard's padded column, so the title sits above the body inside the
    // card.
    Text(text = title, fontWeight = FontWeight.Bold)
    Text(text = body)
}

@Composable
fun InfoCard(modifier: Modifier = Modifier, body: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier comes first in the chain, and full width and padding are added after
    // it.
    Card(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        // The body runs with ColumnScope as its receiver, so callers can use column modifiers
        // inside it.
        Column(Modifier.padding(12.dp), content = body)
    }
}
