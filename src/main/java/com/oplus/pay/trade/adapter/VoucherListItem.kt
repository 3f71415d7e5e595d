/*
 * Empty item type that does not override equals, so its instances compare by reference.
 */
package com.oplus.pay.trade.adapter

class VoucherListItem
