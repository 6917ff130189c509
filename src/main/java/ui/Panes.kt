/*
 * Parts of the two-pane screen: listeners that copy a pane's layout size and window position into
 * shared states, the Home and Log lists, and handlers that change the open lesson and keep
 * preferences in step with it. Home and Log never touch state themselves but report a choice
 * through a select callback, so the caller decides what choosing does. logSelect is one such
 * callback.
 */
package ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import data.setCurrentLesson
import data.solution
import lessons.Chapter
import lessons.Lessons

/**
 * Each call overwrites both states with the pixel size and the top-left position in the window, so
 * they always hold the last layout reported.
 */
internal fun positionListener(sizeState: MutableState<IntSize>, offsetState: MutableState<Offset>): (LayoutCoordinates) -> Unit = {
    sizeState.value = it.size
    offsetState.value = it.positionInWindow()
}

/**
 * Like positionListener but records only the position.
 */
internal fun offsetReporter(offset2State: MutableState<Offset>): (LayoutCoordinates) -> Unit = {
    offset2State.value = it.positionInWindow()
}

@Composable
private fun row(text: String, onClick: () -> Unit) =
    Text(text, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp))

/** The chapters, or with a chapter its back row and its lessons. */
@Composable
internal fun Home(state: LazyListState, chapter: Chapter?, select: (Chapter?, Lessons?) -> Unit) {
    // A null chapter lists the chapters; otherwise the list is a back row followed by that
    // chapter's lessons. The rows call select with (chapter, null) to open a chapter, (null, null)
    // to go back and (chapter, lesson) to open a lesson.
    LazyColumn(Modifier.fillMaxSize().verticalScrollHelper(state), state) {
        if (chapter == null) {
            items(Chapter.entries) { row(it.title) { select(it, null) } }
        } else {
            item { row("← ${chapter.title}") { select(null, null) } }
            items(Lessons.entries.filter { it.chapter == chapter }) {
                row("${it.ordinal + 1}. ${it.title}") { select(chapter, it) }
            }
        }
    }
}

/** The lessons that have a stored percent. */
@Composable
internal fun Log(state: LazyListState, select: (Lessons) -> Unit) {
    LazyColumn(Modifier.fillMaxSize().verticalScrollHelper(state), state) {
        // solution reads preferences during composition and drops lessons that have no percent.
        // For example, with only Search stored at 57, the list is the single row "1. Поиск — 57%".
        items(Lessons.entries.mapNotNull { lesson -> solution(lesson.ordinal)?.let { lesson to it.percent } }) { (lesson, percent) ->
            row("${lesson.ordinal + 1}. ${lesson.title} — $percent%") { select(lesson) }
        }
    }
}

/**
 * Sets the lesson, stores it as the one to reopen, and reloads its percent, using -1 when none is
 * stored so the percent label hides.
 */
internal fun logSelect(lessonState: MutableState<Lessons?>, percentState: MutableState<Int>): (Lessons) -> Unit = {
    lessonState.value = it
    setCurrentLesson(it.ordinal)
    percentState.value = solution(it.ordinal)?.percent ?: -1
}

/** After a lesson is closed no lesson is current, so the next start opens none. */
internal fun popBackHandler() = setCurrentLesson(-1)

@Composable
internal fun Help() {
    Text(
        "Выберите слева главу и урок, повторите в левой панели образец справа и нажмите «Сравнить». " +
            "При 100% сохранится снимок экрана. «Журнал» показывает результаты.",
        Modifier.padding(16.dp)
    )
}

/**
 * Wraps LessonPanel so that the composable it returns is invoked at the time of drawing.
 */
internal fun lessonContent(lessonState: MutableState<Lessons?>): @Composable () -> Unit = { LessonPanel(lessonState)() }
