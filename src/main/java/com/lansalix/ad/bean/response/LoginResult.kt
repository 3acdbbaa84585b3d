/*
 * The login answer: a session token and a tracking id, with every field defaulted so missing keys
 * stay empty.
 */
package com.lansalix.ad.bean.response

import java.io.Serializable

class LoginResult(val data: Data = Data()) : Serializable {
    class Data(
        val token: String = "",
        val isNewUser: Boolean = false,
        val trackId: String = "",
        val resourceName: String = "",
        val resourceLogo: String = ""
    ) : Serializable
}
