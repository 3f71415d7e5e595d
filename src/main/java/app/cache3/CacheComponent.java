/*
 * Exposes CacheManager as the component named "cache", passing trimMemory and clearAll straight
 * through to it.
 */
package app.cache3;

import app.component.IComponent;

/**
 * 对外
 */
public final class CacheComponent extends CacheManager implements IComponent {

    @Override
    public String getComponentName() {
        return "cache";
    }

    @Override
    public void trimMemory(int level) {
        super.trimMemory(level);
    }

    @Override
    public void clearAll() {
        super.clearAll();
    }
}
