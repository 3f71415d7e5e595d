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

    void setVisible(boolean visible);

    /**
     * Returns a nullable String; a Boolean result also goes to isInRecycler.
     */
    String performActionOnClick(Activity context, LifecycleOwner owner, String screenType,
            MutableLiveData<Boolean> isInRecycler);
}
