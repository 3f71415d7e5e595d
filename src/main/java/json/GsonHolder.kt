package json

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * The one Gson of the app, and JSON text of any object through it.
 */
object GsonHolder {

    @JvmStatic
    val gson: Gson = Gson()

    @JvmStatic
    val instance: GsonHolder @JvmName("instanceValue") get() = this

    @JvmStatic
    fun getInstance(): GsonHolder = this

    @JvmStatic
    fun gson(): Gson = gson

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun toJsonString(any: Any?): String = toJson(any)

    fun <T> fromJson(json: String?, type: Type): T? = gson.fromJson(json, type)

    /** Null where the text is no JSON of that type. */
    fun <T> safeFromJson(json: String?, type: Type): T? = runCatching { gson.fromJson<T>(json, type) }.getOrNull()
}
