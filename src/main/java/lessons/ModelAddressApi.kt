/*
 * Retrofit interface for the lessons' server: getApi builds a client whose base path ends in the
 * key, so register posts the user as JSON to <address>/<key>/register and success posts a form to
 * <address>/<key>/success.
 */
package lessons

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The lessons' server. Its address is the system property api.url, this machine by default.
 */
interface ModelAddressApi {
    class User(
        val login: String, val password: String, val surname: String,
        val firstName: String, val lastName: String, val position: String
    )

    /**
     * success is an integer flag; the test server answers 1 for a registered user, or 0 together
     * with the error text.
     */
    class Response(val error: String?, val success: Int)

    @POST("register")
    suspend fun register(@Body user: User): Response

    @FormUrlEncoded
    @POST("success")
    suspend fun success(@Field("lesson") lesson: Int, @Field("computer") computer: String, @Field("user") user: String)

    companion object {
        fun getApi(key: String): ModelAddressApi = Retrofit.Builder()
            .baseUrl(System.getProperty("api.url", "http://localhost:8080/").trimEnd('/') + "/$key/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ModelAddressApi::class.java)
    }
}
