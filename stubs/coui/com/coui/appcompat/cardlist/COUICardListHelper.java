// Stand-in for the COUI widget library's card-list helper (com.coui.appcompat.cardlist.COUICardListHelper;
// not served). A list drawn as one card gives each row a role: 1 first, 2 middle, 3 last, 4 the only
// row; the row's background is rounded on the card's outer corners only, and shaded while pressed.
package com.coui.appcompat.cardlist;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.oplus.pay.R;

public final class COUICardListHelper {
    private COUICardListHelper() {
    }

    public static int getPositionInGroup(int count, int position) {
        if (count <= 1) {
            return 4;
        }
        if (position == 0) {
            return 1;
        }
        return position == count - 1 ? 3 : 2;
    }

    public static void setItemCardBackground(View view, int positionInGroup) {
        float r = view.getResources().getDimension(R.dimen.coui_card_radius);
        boolean top = positionInGroup == 1 || positionInGroup == 4;
        boolean bottom = positionInGroup == 3 || positionInGroup == 4;
        float t = top ? r : 0f;
        float b = bottom ? r : 0f;
        float[] radii = {t, t, t, t, b, b, b, b};
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, card(view, R.color.coui_color_card_pressed, radii));
        background.addState(new int[0], card(view, R.color.coui_color_card, radii));
        view.setBackground(background);
    }

    private static GradientDrawable card(View view, int colorRes, float[] radii) {
        GradientDrawable card = new GradientDrawable();
        card.setColor(ContextCompat.getColor(view.getContext(), colorRes));
        card.setCornerRadii(radii);
        return card;
    }
}
