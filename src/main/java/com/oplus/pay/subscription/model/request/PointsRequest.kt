/*
 * Signed request copying three nullable strings from a Points object at construction, then signing
 * in init; later changes to the Points do not reach it.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.oplus.pay.subscription.model.Points
import signing.SignedRequest

@Keep
class PointsRequest(points: Points) : SignedRequest<PointsRequest>() {
    var processToken: String? = points.processToken
    var loadSize: String? = points.loadSize
    var lastRecordTime: String? = points.lastRecordTime

    init {
        sign(this)
    }
}
