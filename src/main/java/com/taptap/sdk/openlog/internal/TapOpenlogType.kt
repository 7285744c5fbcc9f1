package com.taptap.sdk.openlog.internal

/** Business logs (what the player did) and technical logs (how the SDK ran) go to separate stores. */
enum class TapOpenlogType { Business, Technology }
