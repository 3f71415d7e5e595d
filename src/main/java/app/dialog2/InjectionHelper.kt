package app.dialog2

import injection.AndroidInjectionHolder
import injection.AppComponentProvider

/**
 * Injects the members of [target]: the injection holder through the app component, any other
 * object through the holder's injector, which leaves alone the objects no factory is bound for.
 */
object InjectionHelper {
    fun inject(target: Any) {
        if (target is AndroidInjectionHolder) {
            AppComponentProvider.get().provideComponent().inject(target)
        } else {
            AndroidInjectionHolder.getInstance().androidInjector().let {
                (it as? dagger.android.DispatchingAndroidInjector<Any>)?.maybeInject(target)
            }
        }
    }
}
