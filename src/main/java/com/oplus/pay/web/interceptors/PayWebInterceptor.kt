/*
 * Reuses SyncPackageStatus unchanged, declaring no members of its own.
 */
package com.oplus.pay.web.interceptors

import jsapi.vip.SyncPackageStatus

class PayWebInterceptor : SyncPackageStatus()
