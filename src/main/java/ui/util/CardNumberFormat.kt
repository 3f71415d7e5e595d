package ui.util

/** How card and phone numbers are shown while typed: digit groups split by [SEPARATOR]. */
object CardNumberFormat {
    const val SEPARATOR = ' '
}
