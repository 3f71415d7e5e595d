package event

/**
 * Event posted on the app's event bus each time a web container page is opened, naming the
 * country the page opens for.
 */
data class WebContainerOpenEvent(val countryCode: String)
