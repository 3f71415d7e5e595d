package injection

interface AppComponent {
    fun inject(androidInjectionHolder: AndroidInjectionHolder)
}
