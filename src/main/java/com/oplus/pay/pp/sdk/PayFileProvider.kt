/*
 * A FileProvider subclass with no added behaviour, giving the app its own provider class.
 */
package com.oplus.pay.pp.sdk

import androidx.core.content.FileProvider

class PayFileProvider : FileProvider() {
}
