/*
 * Holds the notice area's broadcast text and closed flag, and sends its tracking events through
 * NoticeUseCase. The text comes either from loadSpeakInfo, which attaches a use-case source to the
 * mediator, or directly from setSpeakInfo. Whichever writes last is what observers see. Each
 * action is logged, with any text cut to 50 characters.
 */
package com.oplus.pay.trade.viewmodel

import android.text.Spanned
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.NoticeUseCase
import com.oplus.pay.trade.usecase.PageType

/**
 * Des 通知区域ViewModel
 */
class NoticeViewModel : ViewModel() {

    private val noticeUseCase = NoticeUseCase()
    private val _speakInfo = MediatorLiveData<Spanned>()
    val speakInfo: LiveData<Spanned> get() = _speakInfo

    //是否关闭
    private val _closed = MutableLiveData(false)
    /**
     * Starts at false, so the area counts as open until setClosed(true).
     */
    val closed: LiveData<Boolean> get() = _closed

    /**
     * 获取播报信息
     */
    fun loadSpeakInfo(payRequest: PayRequest,screenType:String,pageType: PageType) {
        PayLogUtil.logDebugWithTag("NoticeViewModel", "getSpeakInfo: screenType=$screenType, pageType=$pageType")
        val data = noticeUseCase.getSpeakInfo(payRequest, screenType, pageType)
        // Sources are never removed, so each call adds another one, and all of them keep writing
        // into speakInfo. A later emission replaces any text set through setSpeakInfo.
        _speakInfo.addSource(data) {
            _speakInfo.value = it
            // A null value logs as the text "null".
            PayLogUtil.logDebugWithTag("NoticeViewModel", "getSpeakInfo result: ${it?.toString()?.take(50)}")
        }
    }

    fun setClosed(isClose: Boolean) {
        _closed.value = isClose
        PayLogUtil.logDebugWithTag("NoticeViewModel", "setClosed: $isClose")
    }

    /**
     * 设置播报信息
     */
    fun setSpeakInfo(speakInfo: Spanned?) {
        // Passing null clears the text for observers.
        _speakInfo.value = speakInfo
        PayLogUtil.logDebugWithTag("NoticeViewModel", "setSpeakInfo: ${speakInfo?.toString()?.take(50)}")
    }

    /**
     * 播报在座点击埋点
     */
    fun onSpeakerClick(content: String,payRequest: PayRequest) {
        PayLogUtil.logDebugWithTag("NoticeViewModel", "speakerClick: ${content.take(50)}")
        // A click uploads through uploadNoticeTrace.
        noticeUseCase.uploadNoticeTrace(content = content,payRequest)
    }

    /**
     * 播报在座曝光埋点
     */
    fun onSpeakerShow(content: String,payRequest: PayRequest) {
        PayLogUtil.logDebugWithTag("NoticeViewModel", "speakerShow: ${content.take(50)}")
        // A show uploads through uploadNoticeDetail.
        noticeUseCase.uploadNoticeDetail(content = content,payRequest)
    }

    companion object
}
