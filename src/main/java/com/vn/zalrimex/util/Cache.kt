/*
 * Process-wide state that one screen fills and a later screen reads.
 */
package com.vn.zalrimex.util

import com.vn.zalrimex.model.livenessVideo.LivenessVideo

/**
 * Values shared between the screens for the life of the process.
 */
object Cache {
    var strFrontImg: String = ""
    var listAction: LivenessVideo? = null
}
