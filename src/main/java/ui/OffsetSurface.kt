/*
 * Shows the lesson content in a full-size Surface padded by 15 dp. A layout-position callback
 * built from offset2State is attached to the Surface. That state is the one ComparePercentAction
 * reads as the origin of its second rectangle.
 */
package ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import lessons.Lessons

class OffsetSurface(
    private val offset2State: MutableState<Offset>,
    private val lessonState: MutableState<Lessons?>
) {
    @Composable
    operator fun invoke() {
        // Because of remember, the same callback is kept across recompositions until a different
        // offset2State object is passed in.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp)
                .onGloballyPositioned(remember(offset2State) { offsetReporter(offset2State) }),
            content = lessonContent(lessonState)
        )
    }
}
