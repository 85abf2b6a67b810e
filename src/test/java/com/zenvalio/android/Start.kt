/*
 * Starts MainActivity once with the cloud AI address pointed at a local FoodAIStandIn server. It
 * then walks the semantics tree from the root to print each text and draws the window's decor view
 * into a bitmap that is saved as a PNG.
 */
package com.zenvalio.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import com.zenvalio.android.stubs.FoodAIStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: runs the app in its host, prints the texts on screen and saves a screenshot (see README). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {
    @get:Rule val rule = appRule()

    /**
     * use closes the server when run ends, even if a step throws.
     */
    @Test fun run() = FoodAIStandIn().use { ai ->
        System.setProperty("cloud.ai.base", ai.base)
        rule.started()
        rule.onRoot().fetchSemanticsNode().let { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                // Nodes without a Text property print nothing, and children print after their
                // parent, depth first.
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
                node.children.forEach(::walk)
            }
            walk(root)
        }
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw
        // produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and its target folder must already exist
        // for the write to succeed.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
    }
}
