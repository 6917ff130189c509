/*
 * Runs the compare action against a real Swing window. With the same lesson in both panes it must
 * score 100, store the percent, write a screenshot named after the lesson and post a success
 * report. With a different sample it must score below 100, and the stored percent must follow that
 * lower score.
 */
package ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import com.sun.net.httpserver.HttpServer
import data.solution
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import lessons.Lessons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CompareTest {
    @Test
    fun comparesThePanesOnScreenStoresThePercentAndReportsAHundred() {
        val reports = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            reports += exchange.requestURI.path + " " + exchange.requestBody.readBytes().decodeToString()
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        System.setProperty("api.url", "http://localhost:${server.address.port}/")
        // Building Panes clears the stored preferences, so earlier runs leave no percent behind.
        val panes = Panes().apply { lessonState.value = Lessons.Search }
        val sample = mutableStateOf<Lessons?>(Lessons.Search)
        val windowState = WindowState(position = WindowPosition(130.dp, 70.dp), size = DpSize(900.dp, 600.dp))
        lateinit var window: ComposeWindow
        SwingUtilities.invokeAndWait {
            window = ComposeWindow()
            // These bounds match windowState: 130, 70 and 900×600.
            window.setBounds(130, 70, 900, 600)
            window.setContent { panes.content(sample) }
            window.isVisible = true
        }
        val compare = ComparePercentAction(panes.lessonState, windowState, window.insets, CoroutineScope(Dispatchers.IO),
            panes.offset1, panes.offset2, panes.size, panes.percentState)
        // Deleting the file first means that exists() later proves this run wrote it.
        val shot = File("1. Поиск.png").apply { delete() }
        try {
            // Gives the window time to appear and lay out before the first compare.
            Thread.sleep(2000)
            // The action runs on the Swing event thread.
            SwingUtilities.invokeAndWait(compare::invoke)
            assertEquals(100, panes.percentState.value)
            // Waits up to 10 seconds for the report.
            val report = reports.poll(10, TimeUnit.SECONDS)
            assertTrue("$report", report.startsWith("/M7rNZ9L1pR/success lesson=0&computer="))
            assertTrue(shot.exists())

            // Only the right pane's lesson changes, so the panes now differ.
            sample.value = Lessons.ModelRegistration
            Thread.sleep(1000)
            SwingUtilities.invokeAndWait(compare::invoke)
            assertTrue(panes.percentState.value < 100)
            assertEquals(panes.percentState.value, solution(Lessons.Search.ordinal)?.percent)
        } finally {
            SwingUtilities.invokeAndWait(window::dispose)
            server.stop(0)
            shot.delete()
        }
    }
}
