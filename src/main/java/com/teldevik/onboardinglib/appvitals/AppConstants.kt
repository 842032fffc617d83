package com.teldevik.onboardinglib.appvitals

object AppConstants {
    // The PIN-code server's base URL, ending in a slash: the stand-in on this machine unless changed.
    @JvmField
    var baseUrlPinCode = "http://localhost:8081/"
}
