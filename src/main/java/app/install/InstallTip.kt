package app.install

/**
 * The tip shown when the channel app download fails: its text and the text of its button.
 */
data class InstallTip(val title: String, val message: String)
