/*
 * Builds a ShapeGroup from one keyframe value, read through WebFragment.parseKeyframeValue using
 * PathParser.INSTANCE and the device dp scale.
 */
package anim.content.parser;

import app.animation.Keyframe;
import com.oplus.anim.parser.moshi.JsonEncodingException;
import com.oplus.anim.parser.moshi.JsonReader;
import composition.Composition;
import model.ShapeGroup;
import util.Utils;

import java.io.EOFException;

public class ShapeGroupParser {

  static ShapeGroup parse(JsonReader reader, Composition composition)
      throws JsonEncodingException, EOFException {
    // Peek does not consume the token. It only tells the keyframe parser whether the value starts
    // as an object before any of it is read.
    boolean isObject = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
    Keyframe hidden =
        WebFragment.parseKeyframeValue(
            reader, composition, Utils.dpScale(), PathParser.INSTANCE, isObject, false);
    return new ShapeGroup(composition, hidden);
  }
}
