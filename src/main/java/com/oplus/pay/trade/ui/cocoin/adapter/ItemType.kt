/*
 * Sealed base for row kinds such as TextType and EditType, so when checks over it can be
 * exhaustive.
 */
package com.oplus.pay.trade.ui.cocoin.adapter

internal sealed class ItemType
