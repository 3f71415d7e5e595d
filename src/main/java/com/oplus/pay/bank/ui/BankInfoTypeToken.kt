/*
 * Gson type token for parsing AutoDebitInfo JSON as nullable.
 */
package com.oplus.pay.bank.ui

import com.google.gson.reflect.TypeToken
import payment.model.AutoDebitInfo

class BankInfoTypeToken : TypeToken<AutoDebitInfo?>()
