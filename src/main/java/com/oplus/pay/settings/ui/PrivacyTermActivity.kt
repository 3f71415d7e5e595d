/*
 * Shows a list of privacy documents and opens the one the user taps in a web page. onCreate loads
 * the privacy URL list, sets the layout and title, then registers the protocolUrl observer before
 * filling the list. Taps on rows 0, 1 and 3 query the config for one protocol category. On
 * success, the matching entry's URL is posted to protocolUrl, and its observer opens the page. Row
 * 2 opens the second privacy config URL directly. Launch extras set the country code, whether the
 * two subscription-only rows are shown, and the toolbar title.
 */
package com.oplus.pay.settings.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import com.oplus.pay.R
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.settings.SettingsWebLauncher
import com.oplus.pay.settings.ui.adapter.PrivacyListAdapter
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedClickListener
import privacy.PrivacyData

class PrivacyTermActivity : BaseActivity() {
    /**
     * URLs from the privacy environment provider, chosen by debug build type; null when there is
     * no provider.
     */
    private var privacyConfigs: List<String>? = null
    private var countryCode: String? = null
    /**
     * Holds the last resolved protocol URL. Starting at null lets the observer skip the initial
     * value, so nothing opens until a query succeeds.
     */
    private val protocolUrl = MutableLiveData<String?>(null)

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        privacyConfigs = SettingsWebLauncher.getPrivacyEnvProvider(SettingsWebLauncher.isDebugBuildType())?.getPrivacyUrls()
        setContentView(R.layout.opay_ft_settings_activity_privacy_layout)
        initTitle()
        initObserver()
        initAdapterData()
    }

    /**
     * Row order here must match the positions handled in adapterItemClick. Without
     * key_from_subscription, only rows 0 and 1 exist, so positions 2 and 3 can't be tapped.
     */
    private fun initAdapterData() {
        countryCode = intent?.extras?.getString("key_countryCode", "")
        val fromSubscription = intent?.extras?.getBoolean("key_from_subscription", false) ?: false
        val mPrivacyList = arrayListOf<PrivacyData>()
        mPrivacyList.add(PrivacyData(getString(R.string.setting_personal_pay_security_protect_info_policy)))
        mPrivacyList.add(PrivacyData(resources?.getString(R.string.setting_permission_show_policy)))
        if (fromSubscription) {
            mPrivacyList.add(PrivacyData(getString(R.string.setting_personal_phone_info_collect_list)))
            mPrivacyList.add(PrivacyData(getString(R.string.setting_third_part_share_info_show_policy)))
        }
        val privacyList = findViewById<COUIPercentWidthRecyclerView>(R.id.privacy_list)
        privacyList.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        UiHelper.setupRecyclerView(privacyList)
        // Taps reach adapterItemClick with the row's position, which selects the action.
        val adapter = PrivacyListAdapter(::adapterItemClick)
        val linearLayoutManager: LinearLayoutManager = object : COUILinearLayoutManager(this) {
            override fun m(): Boolean {
                return false
            }
        }
        privacyList.setLayoutManager(linearLayoutManager)
        privacyList.setAdapter(adapter)
        adapter.submitList(mPrivacyList)
    }

    private fun initObserver() {
        protocolUrl.observe(this) { url ->
            if (url == null) {
                return@observe
            }
            // With no country code, the page opens with an empty one.
            (countryCode ?: "").let { countryCode ->
                SettingsWebLauncher.openCountryPage(this, url = url, countryCode = countryCode)
            }
        }
    }

    private fun initTitle() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle(
                intent?.extras
                    ?.getString("key_toolbar_title") ?: getString(R.string.pay_privacy_term)
            )
            setDisplayHomeAsUpEnabled(true)
        }
        // Debounced so repeated taps on the navigation icon only finish once
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
    }

    /**
     * Positions map to the order of rows added in initAdapterData.
     */
    private fun adapterItemClick(data: PrivacyData, position: Int) {
        when (position) {
            0 -> getProtocol(FunctionProtocolType.FP_OS_PRIVACY_POLICY.type)
            1 -> getProtocol(FunctionProtocolType.APPLICATION_PERMISSION_REQUEST_LIST.type)
            // Opens the second entry of privacyConfigs directly, with no config query.
            2 -> SettingsWebLauncher.openCountryPage(
                this,
                url = privacyConfigs?.get(1),
                countryCode = countryCode ?: ""
            )

            3 -> getProtocol(FunctionProtocolType.THIRD_PARTY_SHARE_LIST.type)
        }
    }

    private fun getProtocol(type: String) {
        // Reads the country code from the extras again rather than from the countryCode field. A
        // missing extra becomes an empty string.
        val countryCode = intent?.extras?.getString("key_countryCode", "") ?: ""
        val queryParams = CategoryNameParam(
            countryCode = countryCode,
            cacheKey = "",
            categoryNameList = arrayListOf(type),
            isShouldFetch = true
        )
        // Each call starts a new query and observes its own result. Only SUCCESS acts; other
        // statuses are ignored.
        ConfigHelper.queryFunctionProtocol(queryParams).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    val privacy = it.data
                    val functionProtocol = privacy?.functionProtocolList
                    functionProtocol?.forEach {
                        // Only entries whose category equals the requested type produce a URL. If
                        // several match, each assignment fires the observer.
                        if (it.categoryName == type) {
                            // For example, with indexUrl "a/p?lang={0}" and cached language "en",
                            // the text becomes "a/p?lang=en". Because it already has "?", the flag
                            // is appended with "&", giving "a/p?lang=en&isInSplitMode=false" on a
                            // normal screen.
                            val url = it.indexUrl?.replace(
                                "{0}", DeviceLanguageCache.getCachedLanguage(
                                    this
                                )
                            )?.let { url ->
                                if (url.contains("?")) {
                                    "$url&isInSplitMode=${UiHelper.isLargeScreenActivity(
                                        this
                                    )}"
                                } else {
                                    "$url?isInSplitMode=${UiHelper.isLargeScreenActivity(
                                        this
                                    )}"
                                }
                            }
                            // A null indexUrl yields no URL, so nothing is posted.
                            url?.let {
                                protocolUrl.value = it
                            }
                        }
                    }
                }

                else -> {}
            }
        }
    }

    companion object Launcher {
        /**
         * Copies the caller's extras, when given, so the keys read in this activity reach it.
         */
        fun start(activity: Activity, extras: Bundle?) {
            val intent = Intent(activity, PrivacyTermActivity::class.java)
            extras?.let {
                intent.putExtras(it)
            }
            activity.startActivity(intent)
        }
    }
}
