/*
 * Sets up the bank-card flow's screens: once the activity is created, it installs the subclass's
 * toolbar as the action bar and then lets the subclass build its views. A toolbar back tap, or the
 * edit menu item, goes to subclass hooks, and updateEditMode picks the hook by getMode(). Each
 * entry point first offers the call to PatchProxy and returns at once if the result reports
 * isSupported.
 */
package com.oplus.pay.bank.ui.fragments

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import app.widget.DebouncedClickListener
import com.coui.appcompat.toolbar.COUIToolbar
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R

abstract class BankBaseFragment : Fragment(), Toolbar.OnMenuItemClickListener {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Navigating with these options pops the back stack down to inputBankNoFragment but keeps that
     * screen (inclusive = false), and plays the slide animations on open and on back.
     */
    private val fullNavOptions = navOptions {
        popUpTo(R.id.inputBankNoFragment) {
            inclusive = false
        }
        anim {
            enter = R.anim.coui_open_slide_enter
            exit = R.anim.coui_open_slide_exit
            popEnter = R.anim.coui_close_slide_enter
            popExit = R.anim.coui_close_slide_exit
        }
    }

    abstract fun getTitle(): String

    abstract fun getMode(): Int

    abstract fun onBackClicked()

    abstract fun getToolBar(): COUIToolbar?

    abstract fun initViews()

    open fun onModeOneEntered() {}

    open fun onModeOneExited() {}

    open fun onModeTwoSelected() {}

    private fun setupToolbar() {

        if (PatchProxy.proxy(arrayOf<Any?>(), this,
                changeQuickRedirect, false, 825, arrayOf(), Void.TYPE).isSupported
        ) {
            return
        }

        // The cast is unchecked, so a host that is not an AppCompatActivity throws
        // ClassCastException here; a null getToolBar() is passed on as is.
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(getToolBar())
        activity.supportActionBar?.apply {
            title = this@BankBaseFragment.getTitle()
            setDisplayHomeAsUpEnabled(true)
        }
        getToolBar()?.setNavigationOnClickListener(DebouncedClickListener(500L) {
            onBackClicked()
        })
    }

    fun getNavOptions(): NavOptions {
        return fullNavOptions
    }

    fun updateEditMode() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this,
                changeQuickRedirect, false, 826, arrayOf(), Void.TYPE).isSupported
        ) {
            return
        }

        // Mode 1 runs the enter hook and then the exit hook in the same call, mode 2 runs
        // onModeTwoSelected, and any other value does nothing.
        if (getMode() == 1) {
            onModeOneEntered()
            onModeOneExited()
        } else if (getMode() == 2) {
            onModeTwoSelected()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this,
                changeQuickRedirect, false, 824, arrayOf(Bundle::class.java), Void.TYPE).isSupported
        ) {
            return
        }

        // The toolbar is set up before initViews, and both run only after onCreateView, because
        // subclasses may find the toolbar through view.
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
        initViews()
    }

    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any?>(menuItem), this,
                changeQuickRedirect, false, 827, arrayOf(MenuItem::class.java), Boolean::class.java)
        if (result.isSupported) {
            return result.result as Boolean
        }

        if (menuItem?.itemId == R.id.edit) {
            updateEditMode()
        }

        // Returns false even when the edit item was handled.
        return false
    }
}
