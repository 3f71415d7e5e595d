package json

/** The object as JSON, through the shared Gson. */
fun Any.toJson(): String = GsonHolder.toJson(this)
