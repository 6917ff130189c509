/*
 * Validates the registration form and, only if every check passes, sends the user to the API.
 * Checks run in a fixed order and stop at the first failure, which focuses that field, raises its
 * error flag and writes a message. Being suspend, the function must run inside a coroutine, and
 * the server's reply lands in errorMessage and success.
 */
package lessons

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun submitModelRegistration(
    focusLogin: FocusRequester, focusPass1: FocusRequester,
    focusPass2: FocusRequester, focusSurname: FocusRequester,
    focusFirstname: FocusRequester,
    api: ModelAddressApi,
    errorLogin: MutableState<Boolean>, errorPass1: MutableState<Boolean>,
    errorPass2: MutableState<Boolean>, errorSurname: MutableState<Boolean>,
    errorFirstname: MutableState<Boolean>,
    login: MutableState<String>, errorMessage: MutableState<String>, pass1: MutableState<String>,
    showPass: MutableState<Boolean>, pass2: MutableState<String>, surname: MutableState<String>,
    firstName: MutableState<String>, lastName: MutableState<String>, position: MutableState<String>,
    success: MutableState<Boolean>
) {
    // Clearing every flag first keeps a flag from an earlier failed submit from staying lit after
    // the user fixes that field.
    setErrorLogin(errorLogin, false)
    setErrorPass1(errorPass1, false)
    setErrorPass2(errorPass2, false)
    setErrorSurname(errorSurname, false)
    setErrorFirstname(errorFirstname, false)
    if (getLogin(login).isEmpty()) {
        focusLogin.requestFocus()
        setErrorMessage(errorMessage, "Имя пользователя не может быть пустым")
        setErrorLogin(errorLogin, true)
        return
    }
    // Only lowercase ASCII letters, digits and dots pass, so "ivan.2" passes but "Ivan" or
    // "ivan_2" fails.
    if (getLogin(login).any { ch -> (ch !in ('a'..'z')) && (ch !in ('0'..'9')) && (ch != '.') }) {
        focusLogin.requestFocus()
        setErrorMessage(errorMessage, "Допускаются только строчные латинские буквы, цифры и точки")
        setErrorLogin(errorLogin, true)
        return
    }
    if (getPass1(pass1).length < 6) {
        setErrorPass1(errorPass1, true)
        focusPass1.requestFocus()
        setErrorMessage(errorMessage, "Пароль не может быть менее 6 символов")
        return
    }
    // isLetter accepts any Unicode letter, so "пароль1" passes while "123456" or "abcdef" fails.
    if (!(getPass1(pass1).any { ch -> ch.isLetter() } &&
                getPass1(pass1).any { ch -> ch.isDigit() })
    ) {
        setErrorPass1(errorPass1, true)
        focusPass1.requestFocus()
        setErrorMessage(errorMessage, "Пароль должен содержать буквы и цифры")
        return
    }
    // При показанном пароле второе поле не сверяется
    if (!getShowPass(showPass) && (getPass2(pass2) != getPass1(pass1))) {
        // A mismatch flags both password fields, but focus goes to the confirmation field.
        setErrorPass1(errorPass1, true)
        setErrorPass2(errorPass2, true)
        focusPass2.requestFocus()
        setErrorMessage(errorMessage, "Пароли не совпадают")
        return
    }
    if (getSurname(surname).isEmpty()) {
        focusSurname.requestFocus()
        setErrorMessage(errorMessage, "Введите фамилию")
        setErrorSurname(errorSurname, true)
        return
    }
    if (getFirstName(firstName).isEmpty()) {
        focusFirstname.requestFocus()
        setErrorMessage(errorMessage, "Введите имя")
        setErrorFirstname(errorFirstname, true)
        return
    }
    // lastName and position are not validated and are sent as entered, even when empty.
    try {
        val response = api.register(
            ModelAddressApi.User(
                getLogin(login), getPass1(pass1), getSurname(surname),
                getFirstName(firstName), getLastName(lastName), getPosition(position)
            )
        )
        // A null error in the response clears any earlier message.
        setErrorMessage(errorMessage, response.error ?: "")
        // Success becomes true only for a positive count, e.g. 1; a count of 0 leaves it false.
        setSuccess(success, response.success > 0)
    } catch (e: Exception) {
        // Any exception from the call ends here with success left unchanged.
        setErrorMessage(errorMessage, "Кажется, сервер не отвечает \uD83D\uDE25")
    }
}
