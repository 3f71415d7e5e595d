package manager;

/** Resources of one loaded layout, handed from the loader to every element's parser. */
public class ResourceManager {
}
