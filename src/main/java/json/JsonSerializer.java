/*
 * Writes the text held by a springfox Json value straight to the output writer, so the JSON is
 * emitted as is rather than re-encoded.
 */
package json;

import serializer.SerializationContext;
import serializer.ValueSerializer;

import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

public class JsonSerializer implements ValueSerializer {

    public static final JsonSerializer INSTANCE = new JsonSerializer();

    @Override
    public void write(SerializationContext jsonGenerator, Object object, Object fieldName,
                      Type fieldType, int features) {
        // The cast requires object to be a Json. fieldName, fieldType and features are ignored.
        jsonGenerator.getWriter().write(((Json) object).value());
    }
}
