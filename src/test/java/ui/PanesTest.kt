/*
 * Tests of the two-pane screen and of the scroll helpers. Panes joins the panes the way the window
 * does, starting from cleared preferences. It exposes the shared states so that a test can preset
 * them or read them back, and CompareTest uses it as well. The tests walk through Home and Log,
 * check that back in either pane closes the lesson and clears the stored current lesson, and drag
 * lists to check scrolling and snapping.
 */
package ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.dragAndDrop
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import data.getCurrentLesson
import data.setCurrentLesson
import data.storePercentValue
import java.util.prefs.Preferences
import lessons.Chapter
import lessons.Lessons
import lessons.lesson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** The two panes as the start joins them, on fresh stored data. */
internal class Panes {
    /**
     * This clears the same user preference node the app uses. JUnit makes a new PanesTest, and so
     * a new Panes, for every test, so each test starts with no stored percent and no current
     * lesson.
     */
    init {
        Preferences.userRoot().node("lessons-trainer").clear()
    }

    val lessonState = mutableStateOf<Lessons?>(null)
    val percentState = mutableStateOf(-1)
    val showLogState = mutableStateOf(false)
    val size = mutableStateOf(IntSize.Zero)
    val offset1 = mutableStateOf(Offset.Zero)
    val offset2 = mutableStateOf(Offset.Zero)

    @Composable
    fun content(sample: MutableState<Lessons?> = lessonState) = Row {
        Box(Modifier.weight(1f)) {
            // The scroll states and the chapter are created inside the composition, so they start
            // afresh with each setContent.
            AppSurface(size, offset1, this, lessonState, { l, back -> lesson(l, "F4utAHq5lP", back) }, rememberLazyListState(),
                percentState, rememberLazyListState(), remember { mutableStateOf<Chapter?>(null) }, showLogState)()
        }
        Box(Modifier.weight(1f)) { OffsetSurface(offset2, sample)() }
    }
}

class PanesTest {
    @get:Rule
    val rule = createComposeRule()
    private val panes = Panes()

    @Test
    fun homeOpensALessonOfAChapterWithItsStoredPercent() {
        // Stored before setContent so that opening the lesson picks up 42.
        storePercentValue(Lessons.ModelRegistration.ordinal, 42)
        rule.setContent { panes.content() }
        // Opens Forms, goes back, opens Forms again and then opens the lesson.
        rule.onNodeWithText(Chapter.Forms.title).performClick()
        rule.onNodeWithText("← ${Chapter.Forms.title}").performClick()
        rule.onNodeWithText(Chapter.Forms.title).performClick()
        rule.onNodeWithText("2. Регистрация").performClick()
        // Two matches because both panes now show the lesson's title.
        rule.onAllNodesWithText("2. Регистрация").assertCountEquals(2)
        assertEquals(42, panes.percentState.value)
        assertEquals(Lessons.ModelRegistration.ordinal, getCurrentLesson())
    }

    @Test
    fun logListsOnlyComparedLessonsAndOpensOne() {
        storePercentValue(Lessons.Search.ordinal, 57)
        panes.showLogState.value = true
        rule.setContent { panes.content() }
        // Log shows only lessons with a stored percent, so no Registration row appears.
        rule.onAllNodesWithText("Регистрация", substring = true).assertCountEquals(0)
        rule.onNodeWithText("1. Поиск — 57%").performClick()
        assertEquals(Lessons.Search, panes.lessonState.value)
        assertEquals(57, panes.percentState.value)
        assertEquals(Lessons.Search.ordinal, getCurrentLesson())
    }

    @Test
    fun backInEitherPaneClosesTheLesson() {
        panes.lessonState.value = Lessons.Search
        setCurrentLesson(Lessons.Search.ordinal)
        rule.setContent { panes.content() }
        // Index 1 here and index 0 below press the back arrows of the two panes in turn.
        rule.onAllNodesWithContentDescription("Назад")[1].performClick()
        rule.onNodeWithText(Chapter.Input.title).assertExists()
        // With no lesson open, the help text is shown again.
        rule.onNodeWithText("Выберите слева", substring = true).assertExists()
        assertNull(panes.lessonState.value)
        assertEquals(-1, getCurrentLesson())

        // With the log open, closing the lesson returns to the log rather than Home.
        storePercentValue(Lessons.Search.ordinal, 10)
        panes.lessonState.value = Lessons.Search
        panes.showLogState.value = true
        rule.onAllNodesWithContentDescription("Назад")[0].performClick()
        rule.onNodeWithText("1. Поиск — 10%").assertExists()
        assertNull(panes.lessonState.value)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun dragScrollsAListAndSnapsARow() {
        // The states are made outside the composition so the test can read them after the drags.
        val column = LazyListState()
        val row = LazyListState()
        rule.setContent {
            Column {
                LazyColumn(Modifier.height(300.dp).testTag("column").verticalScrollHelper(column), column) {
                    items(50) { Text("$it", Modifier.height(50.dp)) }
                }
                LazyRow(Modifier.width(300.dp).testTag("row").horizontalSnapHelper(row), row) {
                    items(50) { Text("$it", Modifier.width(100.dp)) }
                }
            }
        }
        rule.onNodeWithTag("column").performMouseInput { dragAndDrop(center, center + Offset(0f, -120f)) }
        rule.waitForIdle()
        // This only checks that the drag scrolled past the first item.
        assertTrue(column.firstVisibleItemIndex > 0)
        // A 90 px drag over 100 dp items stops partway, and the test expects the snap to settle
        // exactly on item 1 with no offset.
        rule.onNodeWithTag("row").performMouseInput { dragAndDrop(center, center + Offset(-90f, 0f)) }
        rule.waitForIdle()
        assertEquals(1, row.firstVisibleItemIndex)
        assertEquals(0, row.firstVisibleItemScrollOffset)
        // One wheel notch is expected to move exactly one item, from 1 to 2.
        rule.onNodeWithTag("row").performMouseInput { scroll(1f) }
        rule.waitForIdle()
        assertEquals(2, row.firstVisibleItemIndex)
    }
}
