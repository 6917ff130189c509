/*
 * Defines the catalogue of chapters and lessons and draws a lesson's screen, where lesson picks
 * the body from the enum value and each body keeps its own Compose state through remember. The
 * search body keeps the typed text apart from the applied filter and gives both, with a focus
 * requester, to remembered action objects that change them. The registration body holds one text
 * state per field and one error flag per checked field. Its button launches a coroutine that
 * passes every state, the focus requesters and an API built from key to submitModelRegistration,
 * so the outcome can be written back into those states.
 */
package lessons

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Top-level groups of lessons; the title is the row text Home shows for the chapter.
 */
enum class Chapter(val title: String) {
    Input("Ввод текста"),
    Forms("Формы")
}

/**
 * The ordinal is a lesson's identity elsewhere: its on-screen number is ordinal + 1, and its
 * stored percent and the stored current lesson are keyed by it. Reordering or inserting entries
 * therefore changes which stored data each lesson gets.
 */
enum class Lessons(val title: String, val chapter: Chapter) {
    Search("Поиск", Chapter.Input),
    ModelRegistration("Регистрация", Chapter.Forms)
}

/**
 * The lesson's screen under a bar with its number, title and a back arrow.
 */
@Composable
fun lesson(lesson: Lessons, key: String, popBackHandler: () -> Unit) {
    Column {
        TopAppBar(
            title = { Text("${lesson.ordinal + 1}. ${lesson.title}") },
            navigationIcon = { IconButton(onClick = popBackHandler) { Icon(Icons.Filled.ArrowBack, "Назад") } },
            // A shadow depends on the pane's place in the window: the two panes would never match.
            elevation = 0.dp
        )
        // The when covers every entry, so a new Lessons value needs its own branch here.
        when (lesson) {
            Lessons.Search -> search()
            // Only registration uses key, which becomes the path segment that getApi puts after
            // the server address.
            Lessons.ModelRegistration -> modelRegistration(key)
        }
    }
}

@Composable
private fun search() {
    // Each remembered value survives recomposition of this screen but starts fresh each time the
    // lesson is opened again.
    val focus = remember { FocusRequester() }
    // text is what the field shows, while search below is the filter in force; the test shows that
    // typing "рег" still lists Поиск until the search action runs.
    val text = remember { mutableStateOf("") }
    val search = remember { mutableStateOf("") }
    // One remembered submit serves both the search icon and the keyboard's Search action, so both
    // apply the text in the same way.
    val submit = remember { SearchSubmitAction(focus, text, search) }
    Column(Modifier.padding(8.dp)) {
        TextField(
            value = getText(text),
            onValueChange = remember { SearchTextChangeListener(text) },
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
            singleLine = true,
            leadingIcon = { IconButton(onClick = submit) { Icon(Icons.Filled.Search, "Найти") } },
            trailingIcon = {
                IconButton(onClick = remember { SearchClearAction(focus, search, text) }) {
                    // The clear action also gets the focus requester; the test expects both
                    // strings to be emptied and the field to be focused afterwards.
                    Icon(Icons.Filled.Clear, "Очистить")
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { submit() })
        )
        // The applied search filters the titles, not the text being typed.
        Lessons.entries.filter { it.title.contains(search.value, ignoreCase = true) }
            .forEach { Text(it.title, Modifier.padding(8.dp)) }
    }
}

/**
 * A remembered empty string state; each call site gets its own slot, so these calls must stay
 * unconditional and in a fixed order.
 */
@Composable
private fun text() = remember { mutableStateOf("") }

/**
 * The same as text for a Boolean that starts false.
 */
@Composable
private fun flag() = remember { mutableStateOf(false) }

/**
 * A single-line outlined field. Without an error state it is never marked as an error, and hidden
 * swaps in password dots. onValueChange defaults to writing the state, so a caller passes one only
 * to do something else, as the repeated password does.
 */
@Composable
private fun field(
    label: String, state: MutableState<String>, focus: FocusRequester? = null,
    error: MutableState<Boolean>? = null, hidden: Boolean = false,
    onValueChange: (String) -> Unit = { state.value = it }, trailingIcon: @Composable (() -> Unit)? = null
) {
    // focusRequester is attached only when a requester is given; the last two fields get none.
    OutlinedTextField(
        value = state.value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().then(if (focus != null) Modifier.focusRequester(focus) else Modifier),
        label = { Text(label) },
        isError = error?.value ?: false,
        singleLine = true,
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = trailingIcon
    )
}

@Composable
private fun modelRegistration(key: String) {
    // The scope belongs to this composition, so a submit still running is cancelled when the
    // lesson leaves the screen.
    val scope = rememberCoroutineScope()
    // Five requesters, destructured in field order for the five checked fields; List(5) must match
    // the five names.
    val (focusLogin, focusPass1, focusPass2, focusSurname, focusFirstname) = remember { List(5) { FocusRequester() } }
    val login = text()
    val pass1 = text()
    val pass2 = text()
    val surname = text()
    val firstName = text()
    val lastName = text()
    val position = text()
    // One message line shared by every check, shown in the theme's error colour under the fields.
    val errorMessage = text()
    val errorLogin = flag()
    val errorPass1 = flag()
    val errorPass2 = flag()
    val errorSurname = flag()
    val errorFirstname = flag()
    // A single flag decides whether both password fields are hidden; it is handed to the icon on
    // the first field.
    val showPass = flag()
    // Controls the confirmation line; the test expects that line to vanish when a later submit
    // fails.
    val success = flag()
    Column(Modifier.padding(8.dp).verticalScroll(rememberScrollState())) {
        field("Имя пользователя", login, focusLogin, errorLogin)
        field("Пароль", pass1, focusPass1, errorPass1, !getShowPass(showPass)) { ModelRegistrationShowPassIcon(showPass) }
        // Only the repeated password replaces the default writer, here with Pass2ChangeListener.
        field("Повторите пароль", pass2, focusPass2, errorPass2, !getShowPass(showPass), remember { Pass2ChangeListener(pass2) })
        field("Фамилия", surname, focusSurname, errorSurname)
        field("Имя", firstName, focusFirstname, errorFirstname)
        field("Отчество", lastName)
        field("Должность", position)
        Text(errorMessage.value, Modifier.padding(8.dp), MaterialTheme.colors.error)
        if (success.value) Text("Вы зарегистрированы", Modifier.padding(8.dp))
        // Each click launches a new coroutine and builds the API again, so api.url is read at the
        // moment of the click rather than when the screen opens.
        Button(elevation = null, onClick = {
            scope.launch {
                // The arguments must follow the parameter order of submitModelRegistration
                // exactly. Many of them share the type MutableState<String> or
                // MutableState<Boolean>, so a swap would still compile.
                submitModelRegistration(
                    focusLogin, focusPass1, focusPass2, focusSurname, focusFirstname,
                    ModelAddressApi.getApi(key),
                    errorLogin, errorPass1, errorPass2, errorSurname, errorFirstname,
                    login, errorMessage, pass1, showPass, pass2, surname, firstName, lastName, position, success
                )
            }
        }) { Text("Зарегистрироваться") }
    }
}
