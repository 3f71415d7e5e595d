package dateutil

/** Reads a "year-month" label (as the bill list's month picker passes it) into year and 1-based month. */
object YearMonthParser {
    fun parse(date: String): Pair<Int, Int> {
        val parts = date.split("-")
        return Pair(parts[0].trim().toInt(), parts.getOrNull(1)?.trim()?.toInt() ?: 1)
    }
}
