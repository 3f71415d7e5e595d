// Stand-in for the DingXiang captcha SDK's event kinds (com.dx.mobile.captcha, not served).
package com.dx.mobile.captcha;

public enum DXCaptchaEvent {
    DXCAPTCHA_SUCCESS,
    DXCAPTCHA_FAIL
}
