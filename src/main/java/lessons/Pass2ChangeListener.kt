/*
 * Adapts a String callback into a write of pass2 through setPass2.
 */
package lessons

import androidx.compose.runtime.MutableState

internal class Pass2ChangeListener(
    private val pass2: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        setPass2(pass2, text)
    }
}
