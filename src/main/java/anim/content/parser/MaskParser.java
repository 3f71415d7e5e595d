/*
 * Reads one mask object from an animation JSON stream into a Mask, taking its mode, path, opacity
 * and inversion flag from short keys and skipping any other key. The mode letter maps to a
 * Mask.MaskMode, while path and opacity are parsed by CaptchaRouter with the same reader and
 * composition. The reader must sit on the mask's opening brace when parse is called, and it leaves
 * the reader just past the closing brace.
 */
package anim.content.parser;

import animatable.IntegerStepAnimatable;
import animatable.PathAnimatable;
import com.oplus.anim.model.content.Mask;
import com.oplus.anim.parser.moshi.JsonEncodingException;
import com.oplus.anim.parser.moshi.JsonReader;
import composition.Composition;
import util.Logger;

import java.io.EOFException;

public class MaskParser {

  /**
   * Keys may come in any order. Fields that never appear stay null (mode, path, opacity) or false
   * (inverted), and the Mask is built from whatever was read.
   */
  static Mask parse(JsonReader reader, Composition composition) throws JsonEncodingException, EOFException {
    Mask.MaskMode maskMode = null;
    PathAnimatable maskPath = null;
    IntegerStepAnimatable opacityAnimation = null;
    boolean inverted = false;

    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "mode":
          String modeName = reader.nextString();
          switch (modeName) {
            case "a":
              maskMode = Mask.MaskMode.MASK_MODE_ADD;
              break;
            case "s":
              maskMode = Mask.MaskMode.MASK_MODE_SUBTRACT;
              break;
            case "i":
              // Intersect masks still get MASK_MODE_INTERSECT. The only extra effect is a warning
              // recorded on the composition.
              composition.addWarning("Animation contains intersect masks. They are not supported but will be treated like add masks.");
              maskMode = Mask.MaskMode.MASK_MODE_INTERSECT;
              break;
            case "n":
              maskMode = Mask.MaskMode.MASK_MODE_NONE;
              break;
            // An unrecognised letter, say "x", does not fail the parse. It is logged and treated
            // as an add mask.
            default:
              Logger.warn("Unknown mask mode " + modeName + ". Defaulting to Add.");
              maskMode = Mask.MaskMode.MASK_MODE_ADD;
          }
          break;

        case "pt":
          maskPath = CaptchaRouter.parsePathValue(reader, composition);
          break;
        case "o":
          opacityAnimation = CaptchaRouter.parseIntegerValue(reader, composition);
          break;
        case "inv":
          inverted = reader.nextBoolean();
          break;

        // Skipping the whole value of an unknown key keeps the reader aligned on the next name.
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    return new Mask(maskMode, maskPath, opacityAnimation, inverted);
  }
}
