/*
 * Forwards each edited value straight into the text state through setText.
 */
package lessons

import androidx.compose.runtime.MutableState

internal class SearchTextChangeListener(
    private val text: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setText(text, value)
    }
}
