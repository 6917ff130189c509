/*
 * Resets both the submitted search and the typed text to empty, then returns focus to the
 * requester so a new query can start.
 */
package lessons

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class SearchClearAction(
    private val focus: FocusRequester,
    private val search: MutableState<String>,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setSearch(search, "")
        setText(text, "")
        focus.requestFocus()
    }
}
