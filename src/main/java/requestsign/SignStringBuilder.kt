package requestsign

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import signannotation.SignIgnore
import signing.annotation.Unsigned

/**
 * Builds the text that SignedRequest digests: every field the request sends as JSON, except the
 * ones marked SignIgnore or Unsigned and null ones, sorted by name, as name=value joined by "&",
 * then "&key=" and the secret. Values are as the JSON carries them (nested objects as compact
 * JSON), so the server can rebuild the same text from the body it receives.
 */
object SignStringBuilder {

    private val gson = GsonBuilder().disableHtmlEscaping().create()

    fun build(request: Any, secret: String): String {
        val tree = gson.toJsonTree(request).asJsonObject
        var type: Class<*>? = request.javaClass
        while (type != null) {
            for (field in type.declaredFields) {
                if (field.isAnnotationPresent(SignIgnore::class.java) || field.isAnnotationPresent(Unsigned::class.java)) {
                    tree.remove(field.getAnnotation(SerializedName::class.java)?.value ?: field.name)
                }
            }
            type = type.superclass
        }
        val builder = StringBuilder()
        for (name in tree.keySet().sorted()) {
            val value = tree.get(name)
            if (value.isJsonNull) continue
            builder.append(name).append('=')
                .append(if (value.isJsonPrimitive) value.asString else gson.toJson(value))
                .append('&')
        }
        return builder.append("key=").append(secret).toString()
    }
}
