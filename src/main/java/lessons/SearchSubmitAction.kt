/*
 * On submit, copies the typed text into the search state and refocuses, leaving the typed text
 * itself unchanged.
 */
package lessons

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class SearchSubmitAction(
    private val focus: FocusRequester,
    private val text: MutableState<String>,
    private val search: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setSearch(search, getText(text))
        focus.requestFocus()
    }
}
