/*
 * Gson fills these two fields from the JSON keys status and message.
 */
package vn.ralrizo.sharkforsale.dmsforcustomer.http

import com.google.gson.annotations.SerializedName

class ServiceResultNoData {

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""
}
