/*
 * Posts a pincode as a form field and emits the parsed PinCodeResult through an RxJava 2
 * Observable, while create() builds the Retrofit client with Gson parsing and Rx call adaptation.
 */
package com.teldevik.onboardinglib.interfaces

import com.teldevik.onboardinglib.appvitals.AppConstants
import com.teldevik.onboardinglib.models.PinCodeResult
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DataInterfacePinCode {
    @FormUrlEncoded
    @POST("server/public/index.php/api/getPincodesData")
    fun getPinCodeData(@Field("pincode") pincode: String): Observable<PinCodeResult>

    companion object {
        fun create(): DataInterfacePinCode {
            // Each create() call builds a new client, and Retrofit requires the base URL's path to
            // end with a slash.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppConstants.baseUrlPinCode)
                .build()
            return retrofit.create(DataInterfacePinCode::class.java)
        }
    }
}
