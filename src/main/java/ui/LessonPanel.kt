/*
 * Shows the lesson held in lessonState, or Help when it is null. Its back callback clears the
 * state before calling popBackHandler, so the next recomposition shows Help.
 */
package ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lessons.Lessons
import lessons.lesson

internal class LessonPanel(
    private val lessonState: MutableState<Lessons?>
) {
    @Composable
    operator fun invoke() {
        lessonState.value.let {
            if(it!=null)
                lesson(it, "F4utAHq5lP", remember(lessonState) {
                    {
                        lessonState.value = null
                        popBackHandler()
                    }
                })
            else
                Help()
        }
    }
}
