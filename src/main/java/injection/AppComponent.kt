/*
 * A Dagger component whose inject fills the holder's @Inject injector field.
 */
package injection

import dagger.Component
import dagger.android.AndroidInjectionModule

@Component(modules = [AndroidInjectionModule::class])
interface AppComponent {
    fun inject(androidInjectionHolder: AndroidInjectionHolder)
}
