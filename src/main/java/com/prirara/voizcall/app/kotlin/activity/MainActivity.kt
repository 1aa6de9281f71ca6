/*
 * Main screen after login: it shows HomeFragment, keeps the dialer service running and places
 * outgoing SIP calls through the pjsua2 objects held statically on VoizCallDialerService.
 * makeContactCall resets the shared call slots and uses the service's account, or registers one
 * from stored credentials first. It then places the call in slot 0, sends a Mixpanel event and
 * only then opens CallActivity. createOrModifyAccount fills the shared AccountConfig and stores
 * the resulting account back on the service, so later calls reuse it. A back press exits only when
 * repeated within two seconds.
 */
package com.prirara.voizcall.app.kotlin.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.prirara.voizcall.R
import com.prirara.voizcall.app.MyApp
import com.prirara.voizcall.app.MyCall
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService
import com.prirara.voizcall.app.java.utility.utils.CheckNetwork
import com.prirara.voizcall.app.java.utility.utils.Constant
import com.prirara.voizcall.app.java.utility.utils.PrefManager
import com.prirara.voizcall.app.java.utility.utils.StaticFunction
import com.prirara.voizcall.app.kotlin.fragment.HomeFragment
import com.prirara.voizcall.ui.activitites.CallActivity
import com.prirara.voizcall.ui.activitites.NoInternetConnectionActivity
import com.mixpanel.android.mpmetrics.MixpanelAPI

import org.json.JSONObject
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.CallSetting
import org.pjsip.pjsua2.CodecInfo

class MainActivity : AppCompatActivity() {
    private var toolbar: Toolbar? = null
    private var fragmentManager: FragmentManager? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private lateinit var prefManager: PrefManager
    private var doubleBackToExitPressedOnce = false
    private var homefragment: HomeFragment? = null
    /**
     * Holds the stored SIP credentials read in makeContactCall; the keys used are serverIP,
     * serverUserNumber and serverUserPassword.
     */
    private var meMap = HashMap<String, String>()

    companion object {
        // Replaced with a new list on each makeContactCall and holds just the dialed number;
        // reading it before the first call throws because it is lateinit.
        lateinit var connectedPhoneNumber: MutableList<String>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        prefManager = PrefManager(this)
        if (prefManager.isLoggedIn) {
            toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)
            toolbar!!.title = resources.getString(R.string.app_name)
            fragmentManager = this.supportFragmentManager

            // On a fresh start the fragment is added, or with no network the user is sent to the
            // no-connection screen and this activity closes. On recreation the fragment manager
            // has already restored the fragment.
            if (savedInstanceState == null) {

                if (CheckNetwork.isInternetAvailable(this@MainActivity)) {
                    homefragment = HomeFragment()
                    fragmentTransaction = fragmentManager!!.beginTransaction()
                    fragmentTransaction!!.replace(R.id.frame, homefragment!!)
                    fragmentTransaction!!.addToBackStack(null)
                    fragmentTransaction!!.commit()
                } else {
                    startActivity(Intent(this@MainActivity, NoInternetConnectionActivity::class.java))
                    finish()
                }
            } else {
                // Assumes the first restored fragment is the HomeFragment; any other type at index
                // 0 makes this cast throw.
                homefragment =
                    supportFragmentManager.fragments[0] as HomeFragment
            }

            Log.d("Debug DeviceID", prefManager.getKEY_DeviceId())
            Log.d("Debug AccountNO", prefManager.getKEYAccountNumber())
            Log.d("Debug AccountID", prefManager.keyAccountId)

            // Start the service
            if (!Constant.isServiceRunning(this@MainActivity, VoizCallDialerService::class.java.name)) {
                try {
                    val serviceIntent = Intent(this, VoizCallDialerService::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent)
                    } else {
                        startService(serviceIntent)
                    }
                } catch (exp: Exception) {
                    Log.e("TAG", "Exception startService : " + exp.localizedMessage)
                }
            }

            // Walks the endpoint's enabled video codecs and assigns priorities H264/99 = 128,
            // VP9/106 = 127 and VP8/103 = 126 on the returned entries; other codec IDs keep their
            // priority. Exceptions are printed and do not stop onCreate.
            try {
                val vcv = MyApp.ep.videoCodecEnum2()
                if (!vcv.isEmpty()) {
                    println("Codecs Enabled!!")
                    println("Number of codecs enabled now: " + vcv.size)
                    for (i in 0 until vcv.size) {
                        val ci: CodecInfo = vcv[i]
                        val codecId = ci.codecId
                        when (codecId) {
                            "H264/99" -> {
                                ci.priority = 128.toShort()
                            }

                            "VP8/103" -> {
                                ci.priority = 126.toShort()
                            }

                            "VP9/106" -> {
                                ci.priority = 127.toShort()
                            }
                        }

                        println("Codec Priority now is: " + codecId + " : " + ci.priority)
                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Without a login the UI is never set up, and the back-press dispatcher is invoked to
            // leave this screen.
            onBackPressedDispatcher.onBackPressed()
        }

    }

    override fun onBackPressed() {
        try {
            // A second press while the flag is still true finishes the activity. The first press
            // sets the flag and shows a toast, and the delayed reset clears it after 2000 ms. So
            // presses 1.5 s apart exit, while presses 3 s apart only show the toast again.
            if (doubleBackToExitPressedOnce) {
                onBackPressedDispatcher.onBackPressed()
                finish()
                return
            }

            doubleBackToExitPressedOnce = true
            Toast.makeText(
                this@MainActivity,
                "Please click again to exit",
                Toast.LENGTH_SHORT
            )
                .show()

            Handler(Looper.getMainLooper()).postDelayed(
                { doubleBackToExitPressedOnce = false },
                2000
            )
        } catch (e: Exception) {
            e.message?.let { Log.d("Backpress", it) }
        }
    }

    /**
     * Places a single outgoing call to dialNumber, marking the service as having one call and no
     * conference. The target URI is built from the global host and the service port, so dialing
     * 1001 gives sip:1001@host:port. With isVideo the call setting asks for one audio and one
     * video stream; otherwise it asks for audio only.
     */
    fun makeContactCall(context:Context, dialNumber: String,isVideo:Boolean) {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
        VoizCallDialerService.checkThread()
        VoizCallDialerService.numberOfCall = 1
        connectedPhoneNumber = ArrayList()
        StaticFunction.cLogD("makeContactCall: ",dialNumber)
        connectedPhoneNumber.add(dialNumber)
        val buddyUri = "sip:$dialNumber@${Constant.globalHostName}:${VoizCallDialerService.port}"
        Log.e("buddyUri", buddyUri)
        // Empties every slot of the shared call list while keeping its size, so slot 0 can be
        // reused for this call.
        if (VoizCallDialerService.listOfCalls != null && VoizCallDialerService.listOfCalls.size > 0) {
            for (a in VoizCallDialerService.listOfCalls.size - 1 downTo 0) {
                VoizCallDialerService.listOfCalls[a] = null
            }
        }
        // With an existing account, a worker thread only posts the work to the main looper with a
        // 500 ms delay, so makeCall and startActivity run on the main thread.
        if (VoizCallDialerService.account != null){
            val call = MyCall(VoizCallDialerService.account, -1)
            val prm = CallOpParam(true)
            val callSetting = CallSetting()
            if (isVideo) {
                callSetting.audioCount = 1
                callSetting.videoCount = 1
            } else {
                callSetting.audioCount = 1
                callSetting.videoCount = 0
            }
            prm.opt = callSetting
            createJSNForMixpanel(context,isVideo, buddyUri, dialNumber)
            VoizCallDialerService.isConferenceCallRunning = false
            val callActionThread = Thread {
                Handler(Looper.getMainLooper()).postDelayed({
                    // The call is stored in slot 0 before makeCall so the slot refers to it. If
                    // makeCall throws, the call object is deleted, the slot is cleared and
                    // CallActivity is never opened.
                    VoizCallDialerService.listOfCalls[0] = call
                    try {
                        call.makeCall(buddyUri, prm)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        call.delete()
                        VoizCallDialerService.listOfCalls[0] = null
                        return@postDelayed
                    }
                    // CallActivity opens only once makeCall has placed the call.
                    val intent = Intent(context, CallActivity::class.java)
                    intent.putExtra("caller_number",dialNumber)
                    // The action extra is set empty here; the registration path below does not set
                    // it.
                    intent.putExtra("action","")
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                },
                    500)
            }
            callActionThread.start()
        }else {
            // With no account yet, one is registered from the stored credentials when logged in; a
            // missing serverUserNumber or serverIP key makes the !! throw. If there is still no
            // account afterward, nothing is dialed, although the Mixpanel event has already been
            // sent.
            prefManager = PrefManager(context)
            if (prefManager.isLoggedIn) {
                prefManager.pjsipCredential.also { meMap = it }
                val domain = meMap["serverIP"]
                val userName = meMap["serverUserNumber"]
                val password = meMap["serverUserPassword"]
                createOrModifyAccount(userName!!, password, domain!!)
            }

            createJSNForMixpanel(context,isVideo, buddyUri, dialNumber)
            VoizCallDialerService.isConferenceCallRunning = false
            if (VoizCallDialerService.account != null) {
                val call = MyCall(VoizCallDialerService.account, -1)
                val prm = CallOpParam(true)
                val callSetting = CallSetting()
                if (isVideo) {
                    callSetting.audioCount = 1
                    callSetting.videoCount = 1
                } else {
                    callSetting.audioCount = 1
                    callSetting.videoCount = 0
                }
                prm.opt = callSetting
                // Unlike the path above, this one calls makeCall synchronously on the calling
                // thread, without the 500 ms delay. On failure it cleans up slot 0 and returns
                // before opening CallActivity.
                VoizCallDialerService.listOfCalls[0] = call
                try {
                    call.makeCall(buddyUri, prm)
                } catch (e: Exception) {
                    e.printStackTrace()
                    call.delete()
                    VoizCallDialerService.listOfCalls[0] = null
                    return
                }
                val intent = Intent(context, CallActivity::class.java)
                intent.putExtra("caller_number",dialNumber)
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
            }
        }
    }


    /**
     * Builds a fresh AccountConfig each time, replacing the shared one. For example, userName 1001
     * and domain host give idUri sip:1001@host:port and registrar and proxy sip:host:port, with
     * digest credentials for realm * (any realm).
     */
    private fun createOrModifyAccount(userName: String, password: String?, domain: String) {
        val uriRegistrar = "sip:$domain:${VoizCallDialerService.port}"
        val uriUserName = "sip:" + userName + "@" + domain + ":" + VoizCallDialerService.port
        VoizCallDialerService.accCfg = AccountConfig()
        VoizCallDialerService.accCfg.idUri = uriUserName
        VoizCallDialerService.accCfg.regConfig.registrarUri = uriRegistrar
        val cred =
            AuthCredInfo("Digest", "*", userName, 0, password)
        VoizCallDialerService.accCfg.sipConfig.authCreds.add(cred)
        VoizCallDialerService.accCfg.sipConfig.proxies.add(uriRegistrar)
        // Registration timing in seconds: the first retry comes after 3 and later retries every 10
        // plus a random spread of up to 7. Registration expiry is 65, refresh starts 10 before
        // expiry, and ICE is off.
        VoizCallDialerService.accCfg.regConfig.firstRetryIntervalSec = 3
        VoizCallDialerService.accCfg.regConfig.retryIntervalSec = 10
        VoizCallDialerService.accCfg.regConfig.randomRetryIntervalSec = 7
        VoizCallDialerService.accCfg.regConfig.timeoutSec = 65
        VoizCallDialerService.accCfg.regConfig.delayBeforeRefreshSec = 10
        VoizCallDialerService.accCfg.natConfig.iceEnabled = false
        // The value returned by app.addAcc becomes the shared account; if it is already valid it
        // is modified with the same config, otherwise it is created. Errors are logged and the
        // account reference is kept.
        VoizCallDialerService.account = VoizCallDialerService.app.addAcc(VoizCallDialerService.accCfg)
        try {
            if (VoizCallDialerService.account.isValid) {
                VoizCallDialerService.account.modify(VoizCallDialerService.accCfg)
            } else {
                VoizCallDialerService.account.create(VoizCallDialerService.accCfg)
            }
        } catch (exp: Exception) {
            Log.e("MainActivity", "Exception" + exp.localizedMessage)
        }
    }

    /**
     * Sends one "callData" event with callType Video or Audio, the buddy URI and the dialed
     * number; the Mixpanel instance is fetched on every call with the project token.
     */
    private fun createJSNForMixpanel(context:Context,isVideo: Boolean, buddyUri: String, dialNumber: String?) {
        val mixpanelAPI = MixpanelAPI.getInstance(
            context,
            Constant.MIX_PANEL_PROJECT_TOKEN,
            true
        )
        val prop = JSONObject()
        if (isVideo) {
            prop.put("callType", "Video")
        } else {
            prop.put("callType", "Audio")
        }
        prop.put("buddyUri", buddyUri)
        prop.put("dialNumber", dialNumber)
        mixpanelAPI.track("callData", prop)
    }
}
