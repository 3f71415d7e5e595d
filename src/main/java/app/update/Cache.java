package app.update;

/** A cache an app hands to the dynamic UI setup (RapidDynamicuiInfo.Builder.cache); kept with the setup. */
public interface Cache {
}
