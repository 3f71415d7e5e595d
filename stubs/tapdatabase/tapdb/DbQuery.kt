// Stand-in for the query of the TapDatabase library (package tapdb, not served): the arguments of
// SQLiteDatabase.query, whereArgs taking the values of the "?" in whereClause.
package tapdb

data class DbQuery(
    val distinct: Boolean = false,
    val columns: Array<String>? = null,
    val whereClause: String? = null,
    val whereArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
