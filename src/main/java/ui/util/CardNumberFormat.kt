package ui.util

/** How card and phone numbers are shown while typed: digit groups split by [SEPARATOR]. */
object CardNumberFormat {
    const val SEPARATOR = ' '

    /** What is taken out of a typed card number before it is sent: the group separator. */
    const val NON_DIGIT_PATTERN = SEPARATOR
}
