/*
 * Chooses what fills a padded, full-size Surface from shared state. An open lesson comes first,
 * then the log when showLogState is true, and otherwise the home list. The caller creates and owns
 * every state holder, so changes made here are visible wherever the same holders are read. The
 * size and offset listener and each callback are built inside remember, keyed on their state
 * holders, so the same instances are reused across recompositions.
 */
package ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import data.setCurrentLesson
import data.solution
import lessons.Chapter
import lessons.Lessons

internal class AppSurface(
    private val sizeState: MutableState<IntSize>,
    private val offsetState: MutableState<Offset>,
    private val boxScope: BoxScope,
    private val lessonState: MutableState<Lessons?>,
    private val content: @Composable (lessons: Lessons, popBackHandler:()->Unit)->Unit,
    private val logState: LazyListState,
    private val percentState: MutableState<Int>,
    private val homeState: LazyListState,
    private val chapterState: MutableState<Chapter?>,
    private val showLogState: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        Surface(
            Modifier.fillMaxSize().padding(15.dp).onGloballyPositioned(remember(sizeState, offsetState) { positionListener(sizeState, offsetState) })
        ) {
            val openLesson = lessonState.value
            when {
                openLesson != null -> content(openLesson, remember(lessonState) {
                    {
                        // Clearing the lesson before popBackHandler means the next recomposition
                        // falls through to the log or home branch.
                        lessonState.value = null
                        popBackHandler()
                    }
                })

                // The log is only reachable while no lesson is open, because the open-lesson
                // branch is tested first.
                showLogState.value -> Log(logState, remember(lessonState, percentState) { logSelect(lessonState, percentState) })
                else -> Home(homeState, chapterState.value, remember(chapterState, lessonState, percentState) {
                    { chapter: Chapter?, lesson: Lessons? ->
                        chapterState.value = chapter
                        // Setting lessonState here switches this surface to the content branch on
                        // the next recomposition.
                        lessonState.value = lesson
                        lesson?.let {
                            setCurrentLesson(it.ordinal)
                            // A lesson with no stored solution shows -1. Choosing a null lesson
                            // leaves the current lesson and the percent unchanged.
                            percentState.value = solution(it.ordinal)?.percent ?: -1
                        }
                    }
                })
            }
        }
    }
}
