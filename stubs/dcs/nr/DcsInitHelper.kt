// Stand-in for the DCS statistics SDK's start-up switch (not served): debug mode only makes it log more,
// and the stand-in logs nothing else.
package nr

import android.util.Log

object DcsInitHelper {
    @JvmStatic
    fun setDebuggable(debuggable: Boolean) {
        Log.i("DcsInitHelper", "debuggable $debuggable")
    }
}
