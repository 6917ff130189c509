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

class ComparePercentAction(
    private val lessonDelegate: MutableState<Lessons?>,
    private val windowState: WindowState,
    private val insets: Insets,
    private val scope: CoroutineScope,
    private val offset1Delegate: MutableState<Offset>,
    private val offset2Delegate: MutableState<Offset>,
    private val sizeDelegate: MutableState<IntSize>,
    private val percentDelegate: MutableState<Int>
) : () -> Unit {
    /**
     * Does nothing when no lesson is selected.
     */
    override operator fun invoke() {
        val lesson = readLesson(lessonDelegate)
        if (lesson != null) {
            // Window-relative offsets are shifted by the window position and the frame insets to
            // give screen coordinates; fractional parts are dropped only after the window position
            // is added.
            val percent = compare(
                offset1 = IntOffset(
                    x = (readOffset1(offset1Delegate).x + windowState.position.x.value).toInt() + insets.left,
                    y = (readOffset1(offset1Delegate).y + windowState.position.y.value).toInt() + insets.top
                ),
                offset2 = IntOffset(
                    x = (readOffset2(offset2Delegate).x + windowState.position.x.value).toInt() + insets.left,
                    y = (readOffset2(offset2Delegate).y + windowState.position.y.value).toInt() + insets.top
                ),
                size = readSize(sizeDelegate)
            )
            writePercent(percentDelegate, percent)
            // The stored value is read back from the state, so it is the percent just written.
            storePercentValue(lesson.ordinal, readPercent(percentDelegate))
            if (readPercent(percentDelegate) == 100) {
                // The screenshot and the network call run on the IO dispatcher so the caller is
                // not blocked.
                scope.launch {
                    withContext(Dispatchers.IO) {
                        screenshot(
                            IntOffset(
                                x = (readOffset1(offset1Delegate).x + windowState.position.x.value).toInt() + insets.left,
                                y = (readOffset1(offset1Delegate).y + windowState.position.y.value).toInt() + insets.top
                            ),
                            readSize(sizeDelegate),
                            "${lesson.ordinal + 1}. ${lesson.title}"
                        )
                        // Any failure here is ignored; the screenshot is already taken and the
                        // stored percent stays.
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

internal fun readLesson(lessonDelegate: MutableState<Lessons?>) = lessonDelegate.value
internal fun readOffset1(offset1Delegate: MutableState<Offset>) = offset1Delegate.value
internal fun readOffset2(offset2Delegate: MutableState<Offset>) = offset2Delegate.value
internal fun readSize(sizeDelegate: MutableState<IntSize>) = sizeDelegate.value
internal fun readPercent(percentDelegate: MutableState<Int>) = percentDelegate.value
internal fun writePercent(percentDelegate: MutableState<Int>, percent: Int) { percentDelegate.value = percent }

private fun capture(offset: IntOffset, size: IntSize) =
    Robot().createScreenCapture(Rectangle(offset.x, offset.y, size.width, size.height))

/** The share of pixels, in whole percent, that are the same at the same place of the two rectangles. */
internal fun compare(offset1: IntOffset, offset2: IntOffset, size: IntSize): Int {
    val image1 = capture(offset1, size)
    val image2 = capture(offset2, size)
    var same = 0L
    for (x in 0 until size.width) for (y in 0 until size.height) if (image1.getRGB(x, y) == image2.getRGB(x, y)) same++
    return (same * 100 / (size.width.toLong() * size.height)).toInt()
}

internal fun screenshot(offset: IntOffset, size: IntSize, name: String) {
    ImageIO.write(capture(offset, size), "png", File("$name.png"))
}

internal fun computerName(): String? = try { InetAddress.getLocalHost().hostName } catch (_: Exception) { null }
