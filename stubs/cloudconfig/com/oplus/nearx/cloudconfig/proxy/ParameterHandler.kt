// Stand-in for the cloud-config SDK's service-method parameter (com.oplus.nearx.cloudconfig.proxy,
// not served): which parameter of which method, its type and its mark.
package com.oplus.nearx.cloudconfig.proxy

import java.lang.reflect.Method
import java.lang.reflect.Type

class ParameterHandler<H>(val method: Method, val index: Int, val type: Type, val annotation: Annotation)
