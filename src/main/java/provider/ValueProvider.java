package provider;

/** Values of one loaded layout, handed from the loader to every element's parser. */
public class ValueProvider {
}
