/*
 * Thin bank-pay entry point over TradeFacade: pay returns the facade's Boolean from
 * payWithCallback, and getBankContract returns LiveData carrying the facade's Resource for the
 * order.
 */
package com.oplus.pay.bank.usecase

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.OrderInfo
import pay.facade.TradeFacade

object BankPayUseCase {

	fun pay(
		activity: ComponentActivity,
		contractId: String?,
		contractNo: String?,
		orderInfo: OrderInfo?,
		userSign: String?,
		isContinuous: Boolean
	): Boolean {
		return TradeFacade
			.payWithCallback(
				activity,
				contractId,
				contractNo,
				orderInfo,
				userSign,
				null,
				isContinuous
			)
	}

	fun getBankContract(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
		// The contract type passed on is read from the order's bizExt.
		return TradeFacade.payOrder(
			activity,
			orderInfo,
			orderInfo.bizExt.contractType
		)
	}
}
