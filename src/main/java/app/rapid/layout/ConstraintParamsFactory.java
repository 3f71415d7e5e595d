/*
 * Turns parsed layout attributes into fields of a ConstraintLayout.LayoutParams for a view built
 * at run time. createParams supplies the params object, and applyAttribute is called once per
 * attribute key. It first hands the key to the base factory, then matches it against a fixed set
 * of lowercase constraint keys and calls one private setter; other keys do nothing here. The
 * setters cast the shared params object and write one field each. Setters that name another view
 * resolve it through the view map passed in, so that map must already hold the target views when
 * the attribute is applied. The dimension ratio setter also parses the ratio text itself and
 * writes two fields reached through reflection.
 */
package app.rapid.layout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.lang.reflect.Field;
import java.util.Map;

import engine.AttributeValue;
import logging.Logger;
import ui.layout.BaseRapidParams;

/**
 * Every setter below takes the same four arguments as applyAttribute, even when it reads only the
 * params and the value, so each switch case has the same call shape.
 */
public class ConstraintParamsFactory extends BaseParamsFactory {
    public ConstraintParamsFactory(Context context) {
        super(context);
    }

    @Override
    protected Object createParams() {
        return new ConstraintLayout.LayoutParams(0, 0);
    }

    @Override
    protected void applyAttribute(BaseRapidParams rapidParams, String key, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        // The base factory sees the key first and this switch runs after it, so a field that both
        // write ends with the value set here.
        super.applyAttribute(rapidParams, key, lp, viewMap, value);
        // A String switch is case-sensitive, so keys must match these lowercase spellings exactly;
        // a key with no case changes nothing in this method.
        switch (key) {
            case "android_orientation":
                setOrientation(rapidParams, lp, viewMap, value);
                break;
            case "layout_editor_absolutex":
                setEditorAbsoluteX(rapidParams, lp, viewMap, value);
                break;
            case "layout_editor_absolutey":
                setEditorAbsoluteY(rapidParams, lp, viewMap, value);
                break;
            // From here through the baseline and end cases, the value names another view, and the
            // setter resolves it through viewMap; the circle case below works the same way.
            case "layout_constraintleft_toleftof":
                setLeftToLeft(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintleft_torightof":
                setLeftToRight(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintright_toleftof":
                setRightToLeft(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintright_torightof":
                setRightToRight(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintstart_toendof":
                setStartToEnd(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintstart_tostartof":
                setStartToStart(rapidParams, lp, viewMap, value);
                break;
            case "layout_constrainttop_totopof":
                setTopToTop(rapidParams, lp, viewMap, value);
                break;
            case "layout_constrainttop_tobottomof":
                setTopToBottom(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintbottom_totopof":
                setBottomToTop(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintbottom_tobottomof":
                setBottomToBottom(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintbaseline_tobaselineof":
                setBaselineToBaseline(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintend_toendof":
                setEndToEnd(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintend_tostartof":
                setEndToStart(rapidParams, lp, viewMap, value);
                break;
            // Unlike its neighbours, this case parses free text and writes fields through
            // reflection.
            case "layout_constraintdimensionratio":
                setDimensionRatio(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintcircle":
                setCircleConstraint(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintcircleangle":
                setCircleAngle(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintcircleradius":
                setCircleRadius(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintguide_begin":
                setGuideBegin(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintguide_end":
                setGuideEnd(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintguide_percent":
                setGuidePercent(rapidParams, lp, viewMap, value);
                break;
            // The default cases take the keywords spread, percent or wrap, while the min, max and
            // percent cases read numbers through AttributeValue.
            case "layout_constraintheight_default":
                setMatchConstraintDefaultHeight(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintheight_min":
                setMatchConstraintMinHeight(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintheight_max":
                setMatchConstraintMaxHeight(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintheight_percent":
                setMatchConstraintPercentHeight(rapidParams, lp, viewMap, value);
                break;
            case "layout_constrainthorizontal_bias":
                setHorizontalBias(rapidParams, lp, viewMap, value);
                break;
            case "layout_constrainthorizontal_chainstyle":
                setHorizontalChainStyle(rapidParams, lp, viewMap, value);
                break;
            case "layout_constrainthorizontal_weight":
                setHorizontalWeight(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintvertical_bias":
                setVerticalBias(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintvertical_chainstyle":
                setVerticalChainStyle(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintvertical_weight":
                setVerticalWeight(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintwidth_default":
                setMatchConstraintDefaultWidth(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintwidth_max":
                setMatchConstraintMaxWidth(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintwidth_min":
                setMatchConstraintMinWidth(rapidParams, lp, viewMap, value);
                break;
            case "layout_constraintwidth_percent":
                setMatchConstraintPercentWidth(rapidParams, lp, viewMap, value);
                break;
            case "layout_gonemarginbottom":
                setGoneBottomMargin(rapidParams, lp, viewMap, value);
                break;
            case "layout_gonemarginend":
                setGoneEndMargin(rapidParams, lp, viewMap, value);
                break;
            case "layout_gonemarginleft":
                setGoneLeftMargin(rapidParams, lp, viewMap, value);
                break;
            case "layout_gonemarginright":
                setGoneRightMargin(rapidParams, lp, viewMap, value);
                break;
            case "layout_gonemarginstart":
                setGoneStartMargin(rapidParams, lp, viewMap, value);
                break;
            case "layout_gonemargintop":
                setGoneTopMargin(rapidParams, lp, viewMap, value);
                break;
            case "layout_constrainedwidth":
                setConstrainedWidth(rapidParams, lp, viewMap, value);
                break;
            case "layout_constrainedheight":
                setConstrainedHeight(rapidParams, lp, viewMap, value);
                break;
        }
    }

    /**
     * Matching ignores case, so VERTICAL also works. Any other text, or a null from getString,
     * sets UNSET rather than keeping the old value.
     */
    private void setOrientation(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        if ("vertical".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).orientation = ConstraintLayout.LayoutParams.VERTICAL;
        } else if ("horizontal".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
        } else {
            ((ConstraintLayout.LayoutParams) lp).orientation = ConstraintLayout.LayoutParams.UNSET;
        }
    }

    /**
     * Whatever getInt returns is stored here with no further scaling, and the Y setter below works
     * the same way.
     */
    private void setEditorAbsoluteX(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        ((ConstraintLayout.LayoutParams) lp).editorAbsoluteX = value.getInt();
    }

    private void setEditorAbsoluteY(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value) {
        ((ConstraintLayout.LayoutParams) lp).editorAbsoluteY = value.getInt();
    }

    /**
     * Like every view-reference setter, this writes the id of the view whose map key equals the
     * attribute text. An unmatched name writes 0, which is ConstraintLayout's PARENT_ID, so it
     * anchors to the parent rather than leaving the constraint UNSET.
     */
    private void setLeftToLeft(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp , Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).leftToLeft = resolveViewId(viewMap, value);
    }

    private void setLeftToRight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).leftToRight = resolveViewId(viewMap, value);
    }

    private void setRightToLeft(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).rightToLeft = resolveViewId(viewMap, value);
    }

    private void setRightToRight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).rightToRight = resolveViewId(viewMap, value);
    }

    /**
     * Start and end constraints follow layout direction, unlike left and right, but the target id
     * is resolved the same way.
     */
    private void setStartToEnd(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).startToEnd = resolveViewId(viewMap, value);
    }

    private void setStartToStart(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).startToStart = resolveViewId(viewMap, value);
    }

    private void setTopToTop(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).topToTop = resolveViewId(viewMap, value);
    }

    private void setTopToBottom(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).topToBottom = resolveViewId(viewMap, value);
    }

    private void setBottomToTop(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).bottomToTop = resolveViewId(viewMap, value);
    }

    private void setBottomToBottom(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).bottomToBottom = resolveViewId(viewMap, value);
    }

    /**
     * Baseline alignment resolves its target view exactly as the edge constraints above do.
     */
    private void setBaselineToBaseline(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).baselineToBaseline = resolveViewId(viewMap, value);
    }

    private void setEndToEnd(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).endToEnd = resolveViewId(viewMap, value);
    }

    private void setEndToStart(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp,Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).endToStart = resolveViewId(viewMap, value);
    }

    /**
     * The circle centre is another view, resolved like the edge constraints. Angle and radius come
     * from their own keys, so the three may arrive in any order.
     */
    private void setCircleConstraint(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).circleConstraint = resolveViewId(viewMap, value);
    }

    /**
     * The angle is read as a float, so fractional degrees are kept.
     */
    private void setCircleAngle(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).circleAngle = value.getFloat();
    }

    /**
     * The radius is stored as the int that getInt yields.
     */
    private void setCircleRadius(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).circleRadius = value.getInt();
    }


    /**
     * guideBegin, guideEnd and guidePercent are separate fields. Each key writes only its own
     * field, so a layout that gives more than one leaves each of them set.
     */
    private void setGuideBegin(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp,Map<String, IRapidView> viewMap, AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).guideBegin = value.getInt();
    }

    private void setGuideEnd(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp,Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).guideEnd = value.getInt();
    }

    /**
     * The percent is a float fraction stored as given, for example 0.5. It is not clamped here,
     * unlike the match-constraint percents below.
     */
    private void setGuidePercent(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).guidePercent = value.getFloat();
    }

    /**
     * Only spread, percent and wrap, in any case, change the field. Any other text leaves the
     * previous value untouched, unlike setOrientation, which resets to UNSET.
     */
    private void setMatchConstraintDefaultHeight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        if ("spread".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
        } else if ("percent".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT;
        } else if ("wrap".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;
        }
    }

    /**
     * Min and max are written independently, each from its own key.
     */
    private void setMatchConstraintMinHeight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).matchConstraintMinHeight = value.getInt();
    }

    private void setMatchConstraintMaxHeight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).matchConstraintMaxHeight = value.getInt();
    }

    /**
     * Negative input is clamped to 0, so -0.5 stores 0f, while values above 1 pass through
     * unchanged.
     */
    private void setMatchConstraintPercentHeight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).matchConstraintPercentHeight = Math.max(0f, value.getFloat());
    }

    /**
     * Bias is stored as given; 0.5 is ConstraintLayout's centred default.
     */
    private void setHorizontalBias(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp,Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).horizontalBias = value.getFloat();
    }

    /**
     * The recognised words are spread, packed and spread_inside, compared without case. Anything
     * else keeps the current chain style.
     */
    private void setHorizontalChainStyle(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        if ("spread".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
        } else if ("packed".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
        } else if ("spread_inside".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
        }
    }

    /**
     * The weight is a float stored as given.
     */
    private void setHorizontalWeight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).horizontalWeight = value.getFloat();
    }

    private void setVerticalBias(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).verticalBias = value.getFloat();
    }

    /**
     * Follows the same keyword rule as the horizontal chain style.
     */
    private void setVerticalChainStyle(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        if ("spread".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
        } else if ("packed".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
        } else if ("spread_inside".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
        }
    }

    private void setVerticalWeight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).verticalWeight = value.getFloat();
    }

    /**
     * Mirrors setMatchConstraintDefaultHeight for the width field, including leaving the field
     * unchanged on unknown text.
     */
    private void setMatchConstraintDefaultWidth(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        if ("spread".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD;
        } else if ("percent".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT;
        } else if ("wrap".equalsIgnoreCase(value.getString())) {
            ((ConstraintLayout.LayoutParams) lp).matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;
        }
    }

    private void setMatchConstraintMinWidth(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp ,Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).matchConstraintMinWidth = value.getInt();
    }

    private void setMatchConstraintMaxWidth(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).matchConstraintMaxWidth = value.getInt();
    }

    /**
     * Clamped at 0 like the height percent: 0.3 stays 0.3, and -1 becomes 0.
     */
    private void setMatchConstraintPercentWidth(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).matchConstraintPercentWidth = Math.max(0f, value.getFloat());
    }

    /**
     * Gone margins are used by ConstraintLayout when the view being constrained to is GONE. Each
     * side has its own key and is read as an int.
     */
    private void setGoneBottomMargin(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).goneBottomMargin = value.getInt();
    }

    private void setGoneEndMargin(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp,Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).goneEndMargin = value.getInt();
    }

    private void setGoneLeftMargin(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).goneLeftMargin = value.getInt();
    }

    private void setGoneRightMargin(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).goneRightMargin = value.getInt();
    }

    private void setGoneStartMargin(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).goneStartMargin = value.getInt();
    }

    private void setGoneTopMargin(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp, Map<String, IRapidView> viewMap, AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).goneTopMargin = value.getInt();
    }

    /**
     * This takes the value's boolean reading; what getBoolean returns for non-boolean text depends
     * on AttributeValue.
     */
    private void setConstrainedWidth(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp,Map<String, IRapidView> viewMap , AttributeValue value){
        ((ConstraintLayout.LayoutParams) lp).constrainedWidth = value.getBoolean();
    }

    private void setConstrainedHeight(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp , Map<String, IRapidView> viewMap , AttributeValue value) {
        ((ConstraintLayout.LayoutParams) lp).constrainedHeight = value.getBoolean();
    }


    // Parses "[W|H,]a:b" or a plain number and stores the ratio and side through reflection.
    private void setDimensionRatio(BaseRapidParams rapidParams, ViewGroup.LayoutParams lp ,Map<String, IRapidView> viewMap , AttributeValue value){
        // A null string returns before any field is touched. Otherwise the full text is later
        // stored unparsed in dimensionRatio, whether or not parsing succeeds.
        String str = value.getString();
        if (str == null) {
            return;
        }

        // r ends as the side: 0 for W, 1 for H, and -1 for no prefix or any other letter. v stays
        // 0 whenever parsing fails.
        int len = str.length();
        int commaIndex = str.indexOf(',');
        int r = -1;
        float v = 0.0F;
        byte i;
        // A comma counts only when text sits on both sides of it. Inputs such as ",16:9" or "H,"
        // take the else branch, and the whole string is then parsed as the ratio.
        if (commaIndex > 0 && commaIndex < len - 1) {
            String side = str.substring(0, commaIndex);
            if (side.equalsIgnoreCase("W")) {
                i = 0;
            } else if (side.equalsIgnoreCase("H")) {
                i = 1;
            } else {
                i = -1;
            }

            // commaIndex moves past the comma so that it marks where the ratio text starts; for
            // "H,16:9" it becomes 2.
            r = i;
            ++commaIndex;
        } else {
            // With no usable prefix, the ratio text starts at index 0.
            commaIndex = 0;
        }

        // Breaking out of this labelled block skips straight to the field writes, with v still 0.
        parseRatio:
        {
            int colonIndex = str.indexOf(':');
            String denom;
            // A colon counts only if text follows it. "16:" goes to the else branch, where
            // parseFloat fails on the colon and v stays 0.
            if (colonIndex >= 0 && colonIndex < len - 1) {
                // For "H,16:9", nominator is "16" and denom is "9". For "H,:9", nominator is empty
                // and the block is left early.
                String nominator = str.substring(commaIndex, colonIndex);
                denom = str.substring(colonIndex + 1);
                if (nominator.length() <= 0 || denom.length() <= 0) {
                    break parseRatio;
                }

                try {
                    // Non-numeric parts such as "a:b" throw NumberFormatException, which is
                    // caught, so v keeps 0.
                    float nominatorValue = Float.parseFloat(nominator);
                    float denominatorValue = Float.parseFloat(denom);
                    // Zero or negative parts leave v at 0, so "0:1" yields no ratio.
                    if (nominatorValue > 0.0F && denominatorValue > 0.0F) {
                        // Side H inverts the fraction: "H,16:9" gives 9/16 = 0.5625, while "16:9"
                        // or "W,16:9" gives 16/9, about 1.778.
                        if (r == 1) {
                            v = Math.abs(denominatorValue / nominatorValue);
                        } else {
                            v = Math.abs(nominatorValue / denominatorValue);
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            } else {
                // Without a colon, the text after any side prefix is one number: "1.5" gives v =
                // 1.5 and "W,2" gives 2. No check on this path rejects zero or negative numbers.
                denom = str.substring(commaIndex);
                if (denom.length() > 0) {
                    try {
                        v = Float.parseFloat(denom);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        ((ConstraintLayout.LayoutParams) lp).dimensionRatio = str;
        // getDeclaredField looks only at fields declared on lp's exact runtime class, so a
        // subclass of ConstraintLayout.LayoutParams would throw NoSuchFieldException. In that case
        // dimensionRatio still holds the text, but neither parsed field is written.
        try {
            Field fieldRatio = lp.getClass().getDeclaredField("dimensionRatioValue");
            fieldRatio.setAccessible(true);
            // v is boxed to a Float and unboxed by Field.set into the float field. If this write
            // fails, the side write below is skipped too.
            fieldRatio.set(lp, v);

            Field fieldOrientation = lp.getClass().getDeclaredField("dimensionRatioSide");
            fieldOrientation.setAccessible(true);
            // r is passed as an Integer and unboxed into the int field.
            fieldOrientation.set(lp, r);
        } catch (Exception e) {
            // Reflection failures are logged here and not rethrown.
            Logger.error("Crash" ,"crash is : ", e);
        }
    }

    // Looks up the referenced view by the attribute's string; 0 when it is not found.
    private int resolveViewId(Map<String, IRapidView> viewMap , AttributeValue value) {
        // A null map or a null value yields 0, the same result as a name that is not in the map.
        if (viewMap == null || value == null) {
            return 0;
        }
        String idStr = value.getString();
        // The key is the raw attribute string, with no trimming or prefix stripping, so it must
        // equal the map's key exactly.
        IRapidView targetView = viewMap.get(idStr);
        if (targetView != null) {
            // The returned value is whatever getID reports for that view; ConstraintLayout matches
            // constraint ids against its children's view ids.
            return targetView.getID();
        }
        return 0;
    }


}
