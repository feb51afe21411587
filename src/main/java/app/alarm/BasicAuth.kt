package app.alarm

import okhttp3.Credentials

// The Authorization header value for the module's web user and the given password.
fun basicAuthHeader(password: String): String = Credentials.basic("user", password)
