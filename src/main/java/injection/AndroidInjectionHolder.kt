/*
 * Supplies one process-wide Dagger DispatchingAndroidInjector. The companion keeps a single
 * instance, which getInstance and newInjector return. androidInjector fills the injector field
 * lazily by having the component from AppComponentProvider inject into this object. ensureInjector
 * uses double-checked locking on the volatile field, so concurrent first callers wait for one
 * injection. Each method first checks PatchProxy and returns the dispatched result when a redirect
 * is set.
 */
package injection

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

class AndroidInjectionHolder : HasAndroidInjector {

    companion object InjectionHolderCompanion {

        // Robust热修复使用
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null

        /**单例模式*/
        private var instance = AndroidInjectionHolder()

        fun getInstance(): AndroidInjectionHolder {
            if (PatchProxy.isSupport(emptyArray(), this, changeQuickRedirect, false, 8902,
                            arrayOf(), AndroidInjectionHolder::class.java)) {
                return PatchProxy.accessDispatch(emptyArray(), this, changeQuickRedirect, false, 8902,
                        arrayOf(), AndroidInjectionHolder::class.java) as AndroidInjectionHolder
            }
            // The instance is created when the companion initialises, so every caller gets the
            // same object.
            return instance
        }

        /** The injector that the startup fills; there is one for the whole process. */
        fun newInjector(): AndroidInjectionHolder = getInstance()
    }

    /**
     * Assigned by Dagger member injection through AppComponent.inject. It is volatile so the
     * unlocked first check in ensureInjector sees a value written by another thread.
     */
    @Inject
    @Volatile
    lateinit var injector: DispatchingAndroidInjector<Any>

    override fun androidInjector(): AndroidInjector<Any> {
        if (PatchProxy.isSupport(emptyArray(), this, changeQuickRedirect, false, 8900,
                        arrayOf(), AndroidInjector::class.java)) {
            return PatchProxy.accessDispatch(emptyArray(), this, changeQuickRedirect, false, 8900,
                    arrayOf(), AndroidInjector::class.java) as AndroidInjector<Any>
        }
        // Guarantees the lateinit field is assigned before it is read, so callers never hit an
        // uninitialized-property exception.
        ensureInjector()
        return injector
    }

    /**
     * 确保注入器实例化成功
     */
    private fun ensureInjector() {
        if (PatchProxy.isSupport(emptyArray(), this, changeQuickRedirect, false, 8899,
                        arrayOf(), Void.TYPE)) {
            PatchProxy.accessDispatch(emptyArray(), this, changeQuickRedirect, false, 8899,
                    arrayOf(), Void.TYPE)
            return
        }
        // The unlocked check skips synchronization once the field is set. The check inside the
        // lock stops a thread that was waiting from injecting a second time.
        if (!::injector.isInitialized) {
            synchronized(this) {
                if (!::injector.isInitialized) {
                    initInjector()
                }
            }
        }
    }

    /**
     * 初始化全局注入器
     */
    fun initInjector() {
        if (PatchProxy.isSupport(emptyArray(), this, changeQuickRedirect, false, 8898,
                        arrayOf(), Void.TYPE)) {
            PatchProxy.accessDispatch(emptyArray(), this, changeQuickRedirect, false, 8898,
                    arrayOf(), Void.TYPE)
            return
        }
        // Member injection assigns the injector field. Because initInjector is public, calling it
        // directly injects again and replaces the current injector.
        AppComponentProvider.get()
                .provideComponent()
                .inject(this)
    }
}
