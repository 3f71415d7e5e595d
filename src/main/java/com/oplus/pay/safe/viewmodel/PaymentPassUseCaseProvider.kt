/*
 * Supplies a new PaymentPassUseCase on every call, whether through invoke or create.
 */
package com.oplus.pay.safe.viewmodel

import com.oplus.pay.safe.usecase.PaymentPassUseCase

object PaymentPassUseCaseProvider : () -> PaymentPassUseCase {

    override fun invoke() = create()

    fun create() = PaymentPassUseCase()
}
