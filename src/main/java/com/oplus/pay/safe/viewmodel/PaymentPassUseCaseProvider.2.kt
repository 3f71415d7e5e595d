package com.oplus.pay.safe.viewmodel

import com.oplus.pay.safe.usecase.PaymentPassUseCase

object PaymentPassUseCaseProvider : () -> PaymentPassUseCase {

    override fun invoke(): PaymentPassUseCase {
        return createUseCase()
    }

    /**
     * Every call builds a new PaymentPassUseCase, and none is cached.
     */
    private fun createUseCase(): PaymentPassUseCase {
        return PaymentPassUseCase()
    }
}
