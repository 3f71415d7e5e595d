/*
 * Pairs a parser with the service classes it must name; BaseControlService spreads the array into
 * its builder.
 */
package com.heytap.nearx.track.internal.cloudctrl

import k9.e_2

class ServiceParams(val parser: e_2, val service: Array<Class<*>>)
