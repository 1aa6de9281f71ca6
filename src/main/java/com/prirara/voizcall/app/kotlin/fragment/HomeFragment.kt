/*
 * Builds the home screen, a five-tab TabLayout kept in step with a ViewPager2 whose pages come
 * from Pager, opening on the middle tab. Tab taps move the pager through onTabSelected, and swipes
 * move the tabs back through a page-change callback, so either side can lead. A broadcast receiver
 * is registered in onCreateView and unregistered in onDestroyView, and it lets other code jump to
 * tab 3. Creating the view also starts a chain of permission screens: notification (API 33+) or
 * storage first, then camera/mic. Each step runs only after the one before it is already granted
 * or returns RESULT_OK.
 */
package com.prirara.voizcall.app.kotlin.fragment

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.prirara.voizcall.R
import com.prirara.voizcall.app.java.utility.utils.DataHelper
import com.prirara.voizcall.app.java.utility.utils.GlobalLottieAnimation
import com.prirara.voizcall.app.java.utility.utils.OnBackPressListener
import com.prirara.voizcall.ui.permission.CameraMicPermissionActivity
import com.prirara.voizcall.ui.permission.NotificationPermissionActivity
import com.prirara.voizcall.ui.permission.StoragePermissionActivity
import com.prirara.voizcall.ui.tabspager.Pager

class HomeFragment : Fragment(), TabLayout.OnTabSelectedListener, OnBackPressListener {
    /**
     * Set only in onCreateView, so setCurrentItem and the broadcast receiver must not run before
     * the view exists.
     */
    lateinit var tabLayout: TabLayout
    private lateinit var customContactView: View
    private lateinit var customHistoryView: View
    private lateinit var customDialPadView: View
    private lateinit var customNumberView: View
    private lateinit var customOptionView: View
    private lateinit var pager: Pager
    private lateinit var rootView: View
    private lateinit var viewPager: ViewPager2
    private lateinit var globalLottieAnimation: GlobalLottieAnimation


    // Define ActivityResultLauncher for permission requests
    private lateinit var notificationPermissionLauncher: ActivityResultLauncher<Intent>
    /**
     * Both launchers are registered in onCreateView before any check method can call launch on
     * them.
     */
    private lateinit var cameraMicPermissionLauncher: ActivityResultLauncher<Intent>
    private lateinit var storagePermissionLauncher: ActivityResultLauncher<Intent>
    /**
     * On the refresh action it selects tab 3, and onTabSelected then moves the pager to page 3.
     * Any other action is ignored.
     */
    private val tabRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.prirara.voizcalltab.refresh") {
                setCurrentItem(3)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (arguments != null) {
            outState.getString("Chat")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.home_tab, container, false)
        // The loading animation is dismissed after a fixed 2000 ms on the main thread, whatever
        // the pages are doing by then.
        globalLottieAnimation = DataHelper.getGlobalLottieAnimation(requireContext())
        globalLottieAnimation.show()
        Handler(Looper.getMainLooper()).postDelayed({ globalLottieAnimation.dismiss() }, 2000)
        customContactView = View.inflate(context, R.layout.tab_title, null)
        customHistoryView = View.inflate(context, R.layout.tabhistory_title, null)
        customDialPadView = View.inflate(context, R.layout.tab_dialpad_title, null)
        customNumberView = View.inflate(context, R.layout.tab_number_purchse_title, null)
        customOptionView = View.inflate(context, R.layout.tab_optiontitle, null)

        tabLayout = rootView.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setBackgroundColor(
            resources.getColor(
                R.color.colorPrimary,
                requireContext().theme
            )
        )
        // Tabs go in at explicit indices 0 to 4, so tabCount is 5 when it is handed to Pager as
        // its page count.
        tabLayout.addTab(tabLayout.newTab(), 0)
        tabLayout.addTab(tabLayout.newTab(), 1)
        tabLayout.addTab(tabLayout.newTab(), 2)
        tabLayout.addTab(tabLayout.newTab(), 3)
        tabLayout.addTab(tabLayout.newTab(), 4)

        // The non-null assertions hold because all five tabs were added just above. Each tab shows
        // its own title layout instead of text.
        tabLayout.getTabAt(0)!!.setCustomView(customContactView)
        tabLayout.getTabAt(1)!!.setCustomView(customHistoryView)
        tabLayout.getTabAt(2)!!.setCustomView(customDialPadView)
        tabLayout.getTabAt(3)!!.setCustomView(customNumberView)
        tabLayout.getTabAt(4)!!.setCustomView(customOptionView)

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        pager = Pager(activity, tabLayout.tabCount)

        viewPager = rootView.findViewById<ViewPager2>(R.id.viewpager)
        // A limit of 5 on each side covers all five pages, so pages stay attached instead of being
        // rebuilt as the user swipes away.
        viewPager.offscreenPageLimit = 5
        viewPager.adapter = pager

        // The tab is selected before this fragment becomes a tab listener, so no onTabSelected
        // fires. The pager jumps to page 2 without animation.
        tabLayout.selectTab(tabLayout.getTabAt(2))
        viewPager.setCurrentItem(2, false)

        tabLayout.addOnTabSelectedListener(this)
        // This loop settles. A tap calls setCurrentItem, onPageSelected then selects the same tab
        // again, and that lands in the empty onTabReselected.
        viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tabLayout.selectTab(tabLayout.getTabAt(position))
            }
        })

        val filter = IntentFilter().apply {
            addAction("com.prirara.voizcalltab.refresh")
        }
        // Registered on the context rather than the fragment. onDestroyView must undo it each time
        // the view is torn down.
        requireContext().registerReceiver(tabRefreshReceiver, filter)

        // ActivityResultLauncher initialize karein
        notificationPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Notification permission granted, next check camera/mic
                    checkCameraMicPermission()
                }
            }

        // Only RESULT_OK moves on to camera/mic. Any other result ends the chain here.
        storagePermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Storage permission granted, then check camera/mic permission
                    checkCameraMicPermission()
                }
            }

        // End of the chain, so the result is ignored.
        cameraMicPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Final step, nothing to do here
            }

        // Sequence initiate karein
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (API 33) or newer
            checkNotificationPermission()
        } else {
            // Android 13 se niche, storage check karein
            checkStoragePermission()
        }


        return rootView
    }

    // --- Permission Handling Functions for HomeFragment ---

    private fun checkNotificationPermission() {
        // Called only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Notification permission nahi hai, iske liye NotificationPermissionActivity launch karein
            val intent = Intent(context, NotificationPermissionActivity::class.java)
            notificationPermissionLauncher.launch(intent)
        } else {
            // Already granted, next check camera/mic
            checkCameraMicPermission()
        }
    }

    private fun checkStoragePermission() {
        // With &&, the storage screen opens only when both write and read are missing. If either
        // one is granted, the chain goes straight on to camera/mic.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Storage permission nahi hai, iske liye StoragePermissionActivity launch karein
            val intent = Intent(context, StoragePermissionActivity::class.java)
            storagePermissionLauncher.launch(intent)
        } else {
            // Already granted, next check camera/mic
            checkCameraMicPermission()
        }
    }

    private fun checkCameraMicPermission() {
        // Again &&: the screen opens only when both RECORD_AUDIO and CAMERA are missing. Having
        // just one of them granted skips it.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Camera/Mic permission nahi hai, iske liye CameraMicPermissionActivity launch karein
            val intent = Intent(context, CameraMicPermissionActivity::class.java)
            cameraMicPermissionLauncher.launch(intent)
        }
    }

    // --- End Permission Handling Functions ---


    override fun onDestroyView() {
        // Matches the registerReceiver call in onCreateView. It runs before super while
        // requireContext still has a context.
        requireContext().unregisterReceiver(tabRefreshReceiver)
        super.onDestroyView()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Uses the default smooth scroll. The pager's onPageSelected then reselects this same tab,
        // which does nothing.
        viewPager.setCurrentItem(tab!!.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onBackPressed(): Boolean {
        // The answer comes wholly from the fragment on the current page. Pager must return a
        // non-null fragment that implements OnBackPressListener, or the cast throws.
        val fragment = pager.getRegisteredFragment(viewPager.currentItem)
        return (fragment as OnBackPressListener).onBackPressed()
    }

    /**
     * Only the tab is selected here. The page follows through onTabSelected, so the two stay in
     * step.
     */
    fun setCurrentItem(position: Int) {
        val tabAt = tabLayout.getTabAt(position)
        tabLayout.selectTab(tabAt)
    }
}
