package app.install

/**
 * What the channel app download dialog shows: its title, the percent done (-1 leaves the bar as
 * it is) and the text of its button.
 */
data class InstallProgress(val title: String, val progress: Int, val buttonText: String)
