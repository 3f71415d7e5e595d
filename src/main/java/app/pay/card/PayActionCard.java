package app.pay.card;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

public interface PayActionCard {
    String getTitle();

    String getSubtitle();

    String getLabel();

    String getHint();

    boolean isEnabled();

    /** Enables or disables the pay buttons (a buy-place choice re-enables them). */
    void setActionEnabled(boolean enabled);

    void setVisible(boolean visible);

    /**
     * Returns a nullable String; a Boolean result also goes to isInRecycler.
     */
    String performActionOnClick(Activity context, LifecycleOwner owner, String screenType,
            MutableLiveData<Boolean> isInRecycler);
}
