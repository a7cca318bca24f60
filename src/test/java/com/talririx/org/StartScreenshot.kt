package com.talririx.org

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/**
 * The start command (README "Start"), not part of the default test run: the app from MainActivity
 * through the real TalririxApplication against the server stand-in, its first screen saved as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreenshot {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Получить код").fetchSemanticsNodes().isNotEmpty() }
            // The path is relative to the working directory. It is made absolute so the printed
            // path can be found.
            val file = File("target/start-screen.png").absoluteFile
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap matches the decor view's size and is drawn on the main thread inside
                // onActivity.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(android.graphics.Canvas(bitmap))
                // PNG is lossless, so the quality argument of 100 has no effect.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Start screen saved: $file")
        }
    }

    companion object {
        private lateinit var server: StubServer

        // Before the application starts: its network reads talririx.baseUrl when the graph is built.
        @JvmStatic @BeforeClass fun startServer() {
            // This must be set before the application starts, or the app talks to another address.
            server = StubServer.start()
            System.setProperty("talririx.baseUrl", server.baseUrl)
        }

        @JvmStatic @AfterClass fun stopServer() {
            System.clearProperty("talririx.baseUrl")
            server.stop()
        }
    }
}
