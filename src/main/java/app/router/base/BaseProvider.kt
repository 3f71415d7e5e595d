/*
 * Abstract ARouter provider whose init does nothing; subclasses supply only a name.
 */
package app.router.base

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

abstract class BaseProvider : IProvider {

    override fun init(context: Context?) {
    }

    abstract fun getName(): String

}
