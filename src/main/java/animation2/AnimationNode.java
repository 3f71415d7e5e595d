package animation2;

import android.view.animation.Animation;

import org.w3c.dom.Element;

/**
 * Defines the common interface for animation elements.
 */
public interface AnimationNode {
    /**
     * Retrieves the ID of the animation element.
     *
     * @return The ID of the animation element.
     */
    String getID();

    /**
     * Reads the tag name and attributes of the specified DOM element and collects its actions.
     *
     * @param element The DOM element that holds the animation element XML node.
     */
    void parse(Element element);

    /**
     * Applies the collected attribute actions to the animation or drawable.
     */
    void applyActions();

    /**
     * Retrieve the animation of the calling node.
     *
     * @return The animation object which the calling node holds.
     */
    Animation getAnimation();

    /**
     * Retrieve the drawable of the calling node.
     *
     * @return The drawable object which the calling node holds.
     */
    FrameAnimationDrawable getDrawable();
}
