/*
 * UI tests for the two lesson screens. The search test checks that typing alone leaves the list
 * alone, that the IME action applies the filter, and that clearing restores both text and focus.
 * The registration test runs a local HttpServer on a free port and points api.url at it. It then
 * fills the form step by step, checking each validation message and which field takes focus, and
 * finally stops the server to reach the message shown when the server gives no answer.
 */
package lessons

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class LessonsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun searchAppliesTheTextOnlyOnSubmitAndClearEmptiesBoth() {
        // Search sends no requests, so the key does not matter here.
        rule.setContent { lesson(Lessons.Search, "F4utAHq5lP") {} }
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("рег")
        rule.onNodeWithText("Поиск").assertExists()
        // Only after the IME action does the filter apply, so Поиск disappears while Регистрация
        // stays.
        field.performImeAction()
        rule.onNodeWithText("Поиск").assertDoesNotExist()
        rule.onNodeWithText("Регистрация").assertExists()
        rule.onNodeWithContentDescription("Очистить").performClick()
        rule.onNodeWithText("Поиск").assertExists()
        // No field still holds "рег", which shows that clearing also emptied the typed text.
        rule.onNode(hasSetTextAction() and hasText("рег")).assertDoesNotExist()
        field.assertIsFocused()
    }

    @Test
    fun registrationChecksTheFieldsInOrderThenAsksTheServer() {
        val requests = mutableListOf<String>()
        // Port 0 lets the system choose a free port, which is read back below.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.path + " " + exchange.requestBody.readBytes().decodeToString()
            // The first request succeeds and every later one is refused as a taken login.
            val answer = if (requests.size == 1) """{"success":1}""" else """{"success":0,"error":"Логин занят"}"""
            // A length of 0 means a chunked body that ends when the stream is closed.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.start()
        System.setProperty("api.url", "http://localhost:${server.address.port}/")
        rule.setContent { lesson(Lessons.ModelRegistration, "key") {} }
        // hasText also matches a field's label, so each field is found by its label.
        fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
        fun submitShows(message: String, focused: String? = null) {
            rule.onNodeWithText("Зарегистрироваться").performClick()
            // The check finishes inside a coroutine, so this waits up to 5000 ms for the message.
            rule.waitUntilExactlyOneExists(hasText(message), 5000)
            focused?.let { field(it).assertIsFocused() }
        }

        submitShows("Имя пользователя не может быть пустым", "Имя пользователя")
        field("Имя пользователя").performTextInput("Ivan")
        // "Ivan" starts with a capital letter, which the login rule does not allow.
        submitShows("Допускаются только строчные латинские буквы, цифры и точки", "Имя пользователя")
        field("Имя пользователя").performTextClearance()
        field("Имя пользователя").performTextInput("ivan.p")
        field("Пароль").performTextInput("abc12")
        // "abc12" has 5 characters, one short of 6.
        submitShows("Пароль не может быть менее 6 символов", "Пароль")
        field("Пароль").performTextClearance()
        field("Пароль").performTextInput("abcdef")
        // "abcdef" has no digit.
        submitShows("Пароль должен содержать буквы и цифры", "Пароль")
        field("Пароль").performTextClearance()
        field("Пароль").performTextInput("abc123")
        field("Повторите пароль").performTextInput("abc124")
        submitShows("Пароли не совпадают", "Повторите пароль")
        // After this click the next submit moves on to the surname, even though pass2 is still
        // "abc124".
        rule.onNodeWithContentDescription("Показать пароль").performClick()
        submitShows("Введите фамилию", "Фамилия")
        field("Фамилия").performTextInput("Петров")
        submitShows("Введите имя", "Имя")
        field("Имя").performTextInput("Иван")
        submitShows("Вы зарегистрированы")
        // None of the earlier failed submits reached the server; only the valid form sent a
        // request.
        assertEquals(1, requests.size)
        assertTrue(requests[0], requests[0].startsWith("/key/register ") && "\"login\":\"ivan.p\"" in requests[0])
        submitShows("Логин занят")
        rule.onNodeWithText("Вы зарегистрированы").assertDoesNotExist()
        server.stop(0)
        // With the server stopped, the request fails and the no-answer message is shown.
        submitShows("Кажется, сервер не отвечает \uD83D\uDE25")
    }
}
