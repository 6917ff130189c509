/*
 * Named getters and setters over Compose MutableState, one for each value of the search and
 * registration screens, so that other code reads or writes a named value instead of reaching into
 * .value. Writing through a setter changes the very state the composable reads, which schedules a
 * recomposition of every place that read it.
 */
package lessons

import androidx.compose.runtime.MutableState

/**
 * modelRegistration reads this during composition, so both password fields recompose when the flag
 * changes.
 */
internal fun getShowPass(showPass: MutableState<Boolean>) = showPass.value
internal fun setShowPass(showPass: MutableState<Boolean>, value: Boolean) { showPass.value = value }
internal fun setPass2(pass2: MutableState<String>, value: String) { pass2.value = value }
internal fun setSearch(search: MutableState<String>, value: String) { search.value = value }
internal fun setText(text: MutableState<String>, value: String) { text.value = value }
internal fun getText(text: MutableState<String>) = text.value
internal fun getLogin(login: MutableState<String>) = login.value
internal fun getPass1(pass1: MutableState<String>) = pass1.value
internal fun getPass2(pass2: MutableState<String>) = pass2.value
internal fun getSurname(surname: MutableState<String>) = surname.value
internal fun getFirstName(firstName: MutableState<String>) = firstName.value
internal fun getLastName(lastName: MutableState<String>) = lastName.value
internal fun getPosition(position: MutableState<String>) = position.value
/**
 * These flags feed isError of field, and setting one to true outlines that field in the error
 * colour.
 */
internal fun setErrorLogin(errorLogin: MutableState<Boolean>, value: Boolean) { errorLogin.value = value }
internal fun setErrorPass1(errorPass1: MutableState<Boolean>, value: Boolean) { errorPass1.value = value }
internal fun setErrorPass2(errorPass2: MutableState<Boolean>, value: Boolean) { errorPass2.value = value }
internal fun setErrorSurname(errorSurname: MutableState<Boolean>, value: Boolean) { errorSurname.value = value }
internal fun setErrorFirstname(errorFirstname: MutableState<Boolean>, value: Boolean) { errorFirstname.value = value }
/**
 * The message goes to the single error line under the form.
 */
internal fun setErrorMessage(errorMessage: MutableState<String>, value: String) { errorMessage.value = value }
internal fun setSuccess(success: MutableState<Boolean>, value: Boolean) { success.value = value }
