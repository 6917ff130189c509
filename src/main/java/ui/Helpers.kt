/*
 * Compose modifiers that turn pointer drags, and in two cases vertical scroll input, into movement
 * of a ScrollableState or LazyListState. Each one remembers a coroutine scope and launches
 * scrollBy with the negated delta, so the content follows the finger. The snap variants then add
 * an onDragStopped step that keeps scrolling or settles on an item. They use remember, so they
 * must be applied during composition.
 */
package ui

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.sign

@Composable
fun Modifier.verticalScrollHelper(state: ScrollableState): Modifier {
    val coroutineScope = rememberCoroutineScope()
    return draggable(
        state = rememberDraggableState {
            // Negating the delta makes dragging down by 20px scroll back by 20px, so the content
            // moves with the pointer.
            coroutineScope.launch { state.scrollBy(-it) }
        },
        orientation = Orientation.Vertical,
    )
}

@Composable
fun Modifier.horizontalScrollHelper(state: ScrollableState): Modifier {
    val coroutineScope = rememberCoroutineScope()
    // The vertical scrollable forwards vertical deltas, such as mouse wheel input, into this
    // horizontal state, and returns 0f, reporting none of the delta as consumed.
    return draggable(
        state = rememberDraggableState { coroutineScope.launch { state.scrollBy(-it) } },
        orientation = Orientation.Horizontal
    ).scrollable(
        state = rememberScrollableState { coroutineScope.launch { state.scrollBy(-it) }; 0f },
        orientation = Orientation.Vertical
    )
}

@Composable
fun Modifier.horizontalSnapHelper(state: ScrollableState): Modifier {
    val coroutineScope = rememberCoroutineScope()
    // Holds only the most recent drag event's delta, not the total length of the drag.
    var dragDelta by remember {mutableStateOf(0f)}
    // On release, the last delta times 100 is animated as extra travel: a final delta of 3px
    // scrolls a further 300px in the drag's direction.
    return draggable(
        state = rememberDraggableState {
            dragDelta = it
            coroutineScope.launch { state.scrollBy(-it) }
        },
        orientation = Orientation.Horizontal,
        onDragStopped = {
            coroutineScope.launch { state.animateScrollBy(-dragDelta * 100) }
        }
    )
}

/** Do a draggable for smooth transitions between LazyRows or LazyColumns */
@Composable
fun Modifier.horizontalSnapHelper(state: LazyListState): Modifier {
    val coroutineScope = rememberCoroutineScope()
    // On release, the list settles on an item: with a 200px first item scrolled 120px, 120 > 100,
    // so it snaps to the next index.
    return draggable(
        state = rememberDraggableState {
            coroutineScope.launch { state.scrollBy(-it) }
        },
        orientation = Orientation.Horizontal,
        onDragStopped = {
            // Snap forward once more than half of the first visible item has been scrolled past
            val deltaIndex = if (state.firstVisibleItemScrollOffset > state.layoutInfo.visibleItemsInfo.first().size / 2) 1 else 0
            coroutineScope.launch { state.animateScrollToItem(state.firstVisibleItemIndex + deltaIndex) }
        }
    ).scrollable(
        // Vertical scroll gestures step the list by one item
        state = rememberScrollableState { delta ->
            if (!state.isScrollInProgress) {
                // The isScrollInProgress guard drops wheel events while a step animation runs, so
                // a burst of events moves only one item.
                coroutineScope.launch {
                    // sign(delta) is -1, 0 or 1, so each wheel event moves at most one item;
                    // scrolling toward the start from index 0 gives max(0, -1) = 0, never a
                    // negative index.
                    val targetIndex = max(0, state.firstVisibleItemIndex - sign(delta).toInt())
                    state.animateScrollToItem(targetIndex)
                }
            }
            // Returning 0f reports nothing consumed; the launched animation does the actual
            // movement.
            0f
        },
        orientation = Orientation.Vertical,
        flingBehavior = ScrollableDefaults.flingBehavior()
    )
}
