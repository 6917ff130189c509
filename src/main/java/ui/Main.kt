/*
 * Starts the desktop app: one centred window with two equal panes side by side above a row of
 * controls. All shared state is created here once per window with remember. It is then handed on:
 * the left surface gets size and offset1, the right surface gets offset2, and the compare action
 * gets those together with the window insets and percentState. The open lesson and its stored
 * percent are restored from preferences at start.
 */
package ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import data.getCurrentLesson
import data.solution
import lessons.Chapter
import lessons.Lessons
import lessons.lesson

fun main() = application {
    val windowState = rememberWindowState(position = WindowPosition(Alignment.Center), size = DpSize(1100.dp, 720.dp))
    Window(onCloseRequest = ::exitApplication, state = windowState, title = "Тренажёр уроков") {
        // The lesson left open at the last run opens again.
        val lessonState = remember { mutableStateOf(Lessons.entries.getOrNull(getCurrentLesson())) }
        // getOrNull turns a stored -1, or any ordinal outside the current entries, into no lesson;
        // the percent then falls back to -1, which the control row hides.
        val percentState = remember { mutableStateOf(lessonState.value?.let { solution(it.ordinal)?.percent } ?: -1) }
        val size = remember { mutableStateOf(IntSize.Zero) }
        val offset1 = remember { mutableStateOf(Offset.Zero) }
        val offset2 = remember { mutableStateOf(Offset.Zero) }
        val chapterState = remember { mutableStateOf<Chapter?>(null) }
        val showLogState = remember { mutableStateOf(false) }
        val logState = rememberLazyListState()
        val homeState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        Column {
            // weight(1f) gives the panes all the height above the button row, and each Box takes
            // half of the width.
            Row(Modifier.weight(1f)) {
                Box(Modifier.weight(1f)) {
                    // AppSurface returns a composable, which the trailing () invokes at once; the
                    // lesson lambda fixes the key that the registration lesson uses.
                    AppSurface(size, offset1, this, lessonState, { l, back -> lesson(l, "F4utAHq5lP", back) },
                        logState, percentState, homeState, chapterState, showLogState)()
                }
                Box(Modifier.weight(1f)) { OffsetSurface(offset2, lessonState)() }
            }
            Row(Modifier.padding(8.dp), Arrangement.spacedBy(16.dp), Alignment.CenterVertically) {
                // The Button's first argument is onClick, and the action is built anew on each
                // recomposition with the current window insets.
                Button(ComparePercentAction(lessonState, windowState, window.insets, scope, offset1, offset2, size, percentState)) {
                    Text("Сравнить")
                }
                // -1 means the lesson has not been compared yet, so no percent is shown.
                if (percentState.value != -1) Text("${percentState.value}%")
                Button({ showLogState.value = !showLogState.value }) { Text("Журнал") }
            }
        }
    }
}
