/*
 * Renders a lock icon toggle bound to the shared showPass state; each recomposition reads the
 * checked value through getShowPass, and each tap writes the new value back through setShowPass.
 */
package lessons

import androidx.compose.material.Icon
import androidx.compose.material.IconToggleButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ModelRegistrationShowPassIcon(showPass: MutableState<Boolean>) {
    IconToggleButton(
        checked = getShowPass(showPass),
        onCheckedChange = { setShowPass(showPass, it) },
        enabled = true,
        content = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = "Показать пароль"
            )
        }
    )
}
