/*
 * Stateless wrapper that fetches a new captcha from Repo.api.getCaptcha each time it is invoked.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.CaptchaOut
import com.ralmevio.community.data.Repo

internal class AggBindGroupCaptchaRequest {
    suspend operator fun invoke(): CaptchaOut {
        return Repo.api.getCaptcha()
    }
}
