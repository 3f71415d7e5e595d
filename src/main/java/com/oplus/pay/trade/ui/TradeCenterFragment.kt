/*
 * A fragment whose whole view is the trade center layout, inflated in onCreateView.
 * onActivityCreated only passes through to the base class.
 */
package com.oplus.pay.trade.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.oplus.pay.R

public class TradeCenterFragment : Fragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.opay_ft_trade_center_fragment_trade_center, container, false)
    }
}
