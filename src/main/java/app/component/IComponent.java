package app.component;

/**
 * A part of the app that reports its name (CacheComponent is one).
 */
public interface IComponent {
    String getComponentName();
}
