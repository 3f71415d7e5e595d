/*
 * Listens for a speaker-info response and publishes the matching promotional text into a shared
 * MediatorLiveData held in a Ref, so the caller can swap the mediator it observes. It acts only on
 * SUCCESS; other statuses, including a null resource, are ignored and the source stays attached.
 * Recharge requests take the first "speaker_center" entry, all others the first "speaker_buy"
 * entry, parsed as HTML. A null value signals that no text applies.
 */
package com.oplus.pay.pp.sdk.usecase

import android.text.Html
import android.text.Spanned
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.model.response.Speaker
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.trade.model.PayRequest
import kotlin.jvm.internal.Ref

/**
 * @ Description: GetSpeakInfo响应监听
 */
class SplashUseCaseGetSpeakInfo1(
    private val result: LiveData<Resource<SpeakerInfo>>,
    private val payRequest: PayRequest,
    private val speaker: Ref.ObjectRef<MediatorLiveData<Spanned>>
) : (Resource<SpeakerInfo>?) -> Unit {
    override fun invoke(resource: Resource<SpeakerInfo>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                // The data is read from the observed LiveData's current value, not from the
                // resource argument.
                val speakerInfo = result.value?.data
                // A null info object or an empty or null list both clear the text to null.
                if (speakerInfo?.speakerList.isNullOrEmpty()) {
                    speaker.element.setValue(null)
                } else {
                    val resultSubList: MutableList<Speaker> = ArrayList()
                    speakerInfo?.speakerList?.forEach {
                        if (it.page == "speaker_center") {
                            resultSubList.add(it)
                        }
                    }

                    val otherResultSubList: MutableList<Speaker> = ArrayList()
                    speakerInfo?.speakerList?.forEach {
                        if (it.page == "speaker_buy") {
                            otherResultSubList.add(it)
                        }
                    }
                    // Given entries [speaker_buy A, speaker_center B, speaker_center C], a
                    // recharge shows B and any other request shows A; later matches are dropped.
                    if (payRequest.isRecharge) {
                        if (resultSubList.isNotEmpty()) {
                            speaker.element.setValue(
                                Html.fromHtml(resultSubList[0].content)
                            )
                        } else {
                            speaker.element.setValue(null)
                        }
                    } else {
                        if (otherResultSubList.isNotEmpty()) {
                            speaker.element.setValue(
                                Html.fromHtml(otherResultSubList[0].content)
                            )
                        } else {
                            speaker.element.setValue(null)
                        }
                    }
                }
                // Detaching here stops further updates, so the text is fixed by the first
                // successful response.
                speaker.element.removeSource(result)
            }
            else -> Unit
        }
    }
}
