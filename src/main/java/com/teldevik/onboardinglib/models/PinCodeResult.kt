package com.teldevik.onboardinglib.models

// The PIN-code server's reply: the places found for the PIN code.
data class PinCodeResult(val status: Boolean, val message: String?, val data: List<Place>?) {
    data class Place(val pincode: String, val district: String, val state: String)
}
