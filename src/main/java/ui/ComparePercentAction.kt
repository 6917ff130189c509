/*
 * Measures how closely two equal-sized rectangles on the screen match, and records the result for
 * the current lesson. The rectangle origins come from window-relative offset states and are turned
 * into screen coordinates using the window position and frame insets. Each rectangle is captured
 * with Robot and compared pixel by pixel. The whole-number percent goes into percentState and is
 * stored under the lesson's ordinal. Only an exact 100 starts an IO coroutine that saves a PNG of
 * the first rectangle and reports success, ignoring any reporting error.
 */
package ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.window.WindowState
import data.getUserName
import data.storePercentValue
import java.awt.Insets
import java.awt.Rectangle
import java.awt.Robot
import java.io.File
import java.net.InetAddress
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lessons.Lessons
import lessons.ModelAddressApi

/**
 * A callable with no arguments. Every value it needs is read from the given states at the moment
 * it is invoked.
 */
class ComparePercentAction(
    private val lessonState: MutableState<Lessons?>,
    private val windowState: WindowState,
    private val insets: Insets,
    private val scope: CoroutineScope,
    private val offset1State: MutableState<Offset>,
    private val offset2State: MutableState<Offset>,
    private val sizeState: MutableState<IntSize>,
    private val percentState: MutableState<Int>
) : () -> Unit {
    /**
     * Does nothing while no lesson is selected. All offsets and the size are read fresh on every
     * call.
     */
    override operator fun invoke() {
        val lesson = readLesson(lessonState)
        if (lesson != null) {
            // Screen point = offset + window position + inset. For example, offset (10, 20),
            // window at (100, 50), left inset 8 and top inset 31 give (118, 101). The sum is
            // truncated to an Int before the insets are added.
            val percent = compare(
                offset1 = IntOffset(
                    x = (readOffset1(offset1State).x + windowState.position.x.value).toInt() + insets.left,
                    y = (readOffset1(offset1State).y + windowState.position.y.value).toInt() + insets.top
                ),
                offset2 = IntOffset(
                    x = (readOffset2(offset2State).x + windowState.position.x.value).toInt() + insets.left,
                    y = (readOffset2(offset2State).y + windowState.position.y.value).toInt() + insets.top
                ),
                size = readSize(sizeState)
            )
            writePercent(percentState, percent)
            // Stores the value read back from percentState, which is the percent just written to
            // it.
            storePercentValue(lesson.ordinal, readPercent(percentState))
            // Anything below an exact match, even 99, skips both the screenshot and the report.
            if (readPercent(percentState) == 100) {
                scope.launch {
                    // Moves the file write and the network call off the caller's thread.
                    withContext(Dispatchers.IO) {
                        // Saves only the first rectangle, under a relative path. Lesson ordinal 0
                        // titled "Intro" gives "1. Intro.png".
                        screenshot(
                            IntOffset(
                                x = (readOffset1(offset1State).x + windowState.position.x.value).toInt() + insets.left,
                                y = (readOffset1(offset1State).y + windowState.position.y.value).toInt() + insets.top
                            ),
                            readSize(sizeState),
                            "${lesson.ordinal + 1}. ${lesson.title}"
                        )
                        // Falls back to "—" when a name is unknown. A failed report is dropped
                        // silently, and the PNG is already saved by then.
                        try {
                            ModelAddressApi.getApi("M7rNZ9L1pR").success(
                                lesson.ordinal,
                                computerName() ?: "—",
                                getUserName() ?: "—"
                            )
                        } catch (_: Exception) {
                        }
                    }
                }
            }
        }
    }
}

internal fun readLesson(lessonState: MutableState<Lessons?>) = lessonState.value
internal fun readOffset1(offset1State: MutableState<Offset>) = offset1State.value
internal fun readOffset2(offset2State: MutableState<Offset>) = offset2State.value
internal fun readSize(sizeState: MutableState<IntSize>) = sizeState.value
internal fun readPercent(percentState: MutableState<Int>) = percentState.value
internal fun writePercent(percentState: MutableState<Int>, percent: Int) { percentState.value = percent }

/**
 * Creates a new Robot for each call. Offset and size are taken as screen pixels.
 */
private fun capture(offset: IntOffset, size: IntSize) =
    Robot().createScreenCapture(Rectangle(offset.x, offset.y, size.width, size.height))

/** The share of pixels, in whole percent, that are the same at the same place of the two rectangles. */
internal fun compare(offset1: IntOffset, offset2: IntOffset, size: IntSize): Int {
    val image1 = capture(offset1, size)
    val image2 = capture(offset2, size)
    // Uses a Long so the product of width and height cannot overflow in the division.
    var same = 0L
    for (x in 0 until size.width) for (y in 0 until size.height) if (image1.getRGB(x, y) == image2.getRGB(x, y)) same++
    return (same * 100 / (size.width.toLong() * size.height)).toInt()
}

internal fun screenshot(offset: IntOffset, size: IntSize, name: String) {
    ImageIO.write(capture(offset, size), "png", File("$name.png"))
}

/**
 * Returns null if the local host name cannot be resolved.
 */
internal fun computerName(): String? = try { InetAddress.getLocalHost().hostName } catch (_: Exception) { null }
