/*
 * Reads merge-paths fields from a JSON object and returns a MergePaths. Names are matched against
 * the three KEYS options by index: 0 is the name, 1 is the mode id and 2 is the hidden flag.
 */
package anim.content.parser;

import com.oplus.anim.model.content.MergePaths;
import com.oplus.anim.parser.moshi.JsonEncodingException;
import com.oplus.anim.parser.moshi.JsonReader;

import java.io.EOFException;

public class MergePathsParser {
  private static final JsonReader.Options KEYS = JsonReader.Options.of("", "", "");

  static MergePaths parse(JsonReader reader) throws JsonEncodingException, EOFException {
    String name = null;
    MergePaths.MergePathsMode mode = null;
    boolean hidden = false;

    // There is no beginObject or endObject here, so the caller must open the object first and
    // close it afterwards.
    while (reader.hasNext()) {
      switch (reader.selectName(KEYS)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          // The raw integer becomes a mode through MergePathsMode.forId.
          mode = MergePaths.MergePathsMode.forId(reader.nextInt());
          break;
        case 2:
          hidden = reader.nextBoolean();
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    return new MergePaths(name, mode, hidden);
  }
}
