/*
 * Adapts a Boolean change callback into a setShowPass write on the shared state.
 */
package lessons

import androidx.compose.runtime.MutableState

internal class ShowPassChangeListener(
    private val showPass: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        setShowPass(showPass, checked)
    }
}
