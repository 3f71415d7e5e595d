package dynamic.bridge;

/** A module the dynamic layouts' scripts call: its @ExposedMethod methods, under the name it is registered by. */
public interface DeepLinkOpener {
}
