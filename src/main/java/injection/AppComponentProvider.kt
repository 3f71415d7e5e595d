package injection

/**
 * Hands out the app's one Dagger component, built on first use.
 */
object AppComponentProvider {
    private val component: AppComponent by lazy { DaggerAppComponent.create() }

    fun get(): AppComponentProvider = this

    fun provideComponent(): AppComponent = component
}
