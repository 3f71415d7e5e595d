package app.rapid.view;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidViewGroup;

public abstract class RapidViewGroup extends BaseRapidView implements IRapidViewGroup {

}
