package animation2;

import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import logging.Logger;
import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

/**
 * Base class for animation elements read from XML.
 */
public abstract class AnimationElement implements AnimationNode {
    /**
     * Handles a single attribute of an animation element.
     */
    public interface ActionListener {
        void invoke(AnimationElement element, Object objRes, String value);
    }

    private class ActionEntry {
        public ActionListener listener = null;
        public String value;
    }

    protected Animation animation = null;
    protected FrameAnimationDrawable drawable = null;
    protected String elementId = "";
    protected String tagName = "";
    protected IRapidView host = null;
    protected Map<String, String> attributes = new ConcurrentHashMap<String, String>();
    protected List<ActionEntry> actions = new ArrayList<ActionEntry>();

    /**
     * Constructor.
     *
     * @param host The host whose view is used to post the frame animation.
     */
    public AnimationElement(IRapidView host) {
        this.host = host;
        this.drawable = new FrameAnimationDrawable(host);
    }

    /**
     * Implemented by child classes to provide specific attribute to action listeners mapping.
     *
     * @param action The name of the attribute that the action handles.
     * @return An ActionListener to be invoked upon the action being used, or null if the attribute has none.
     */
    protected abstract ActionListener createAction(String action);

    /**
     * Implemented by child classes to create the right type of Animation object.
     *
     * @return The Animation object.
     */
    protected abstract Animation createAnimation();

    /**
     * Implemented by child classes to be invoked after all actions have been applied.
     */
    protected abstract void onActionsApplied();

    private void readAttributes(Element element) {
        if (element == null)
            return;

        NamedNodeMap nodeMap = element.getAttributes();
        String itemName, itemValue;
        attributes.clear();
        for (int i = 0; i < nodeMap.getLength(); ++i) {
            // Names are lower-cased so the createAction keys and the "id" lookup match however the
            // XML spells them. Two attributes that differ only by case keep the later value.
            itemName = nodeMap.item(i).getNodeName().toLowerCase();
            itemValue = nodeMap.item(i).getNodeValue();

            // Fill the attribute map
            attributes.put(itemName, itemValue);
        }

        // Fetch the ID, if exists.
        elementId = attributes.get("id");
        // Keeps getID non-null when the element has no id attribute.
        if (elementId == null)
            elementId = "";
    }

    private void collectActions() {
        // ConcurrentHashMap iteration order is unspecified, so the actions do not follow the
        // attribute order in the XML.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            ActionListener action = createAction(entry.getKey());
            if (action == null)
                continue;

            ActionEntry actionEntry = new ActionEntry();
            actionEntry.listener = action;
            actionEntry.value = entry.getValue();
            actions.add(actionEntry);
        }
    }

    private void readTagName(Element element) {
        tagName = element.getTagName().toLowerCase();
    }

    private boolean isAnimationList() { return tagName.compareTo("animationlist") == 0;}

    @Override
    public String getID() {
        return elementId;
    }

    @Override
    public void parse(final Element element) {
        if (element == null)
            return;

        // Attributes must be read before collectActions, which builds the actions only from the
        // attribute map.
        readTagName(element);
        readAttributes(element);
        collectActions();
    }

    @Override
    public void applyActions()
    {
        Object objRes = null;
        for (int i = 0 ; i < actions.size() ; ++i) {
            ActionEntry actionEntry = actions.get(i);
            // Entries without a listener or a value are skipped.
            if (actionEntry == null || actionEntry.listener == null || actionEntry.value == null)
                continue;

            // A failing action is logged and skipped, so the remaining actions and
            // onActionsApplied still run.
            try {
                // An "animationlist" element acts on the frame drawable. Any other element acts on
                // the Animation, which is created on first use.
                objRes = isAnimationList() ? getDrawable() : getAnimation();
                actionEntry.listener.invoke(this, objRes, actionEntry.value);
            } catch(Exception e) {
                Logger.error("Crash", "crash is : ", e);
            }
        }
        onActionsApplied();
    }

    @Override
    public Animation getAnimation() {
        // Created once and reused, so every action applies to the same Animation instance.
        if (animation == null)
            animation = createAnimation();
        return animation;
    }

    @Override
    public FrameAnimationDrawable getDrawable() { return drawable; }

    public IRapidView getHost()      { return host; }
}
