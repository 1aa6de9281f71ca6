/*
 * Runs the in-call screen for SIP calls kept in VoizCallDialerService.listOfCalls. Slot
 * numberOfCall-1 holds the primary call, and slot numberOfCall holds a second call added for hold,
 * swap, merge or conference. Call events reach the activity through the static handler_: message 2
 * carries a CallInfo and message 5 signals a video window. updateCallState turns each event into
 * the incoming, outgoing, connected or disconnected layout, while onClick sends taps to answer,
 * decline, hold, swap, transfer, add, merge, DTMF, recording, mute and speaker actions, many of
 * them run after Handler delays. The shared flag declineOutgoingCall picks the slot that hangup,
 * hold and unhold act on. Once every slot up to numberOfCall is null, call history has been
 * written through DBManager and the activity finishes.
 */
package com.prirara.voizcall.ui.activitites;

import static com.prirara.voizcall.app.java.utility.utils.CheckNetwork.isInternetAvailable;
import static com.prirara.voizcall.app.java.utility.utils.StaticFunction.cLogD;
import static com.prirara.voizcall.app.java.utility.utils.StaticFunction.cLogE;
import static com.prirara.voizcall.app.java.utility.utils.Utils.isEmptyString;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.airbnb.lottie.LottieAnimationView;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.MyApp;
import com.prirara.voizcall.app.MyCall;
import com.prirara.voizcall.app.java.service.callService.CallNotificationService;
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.dialpad.DtmfDialogFragment;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.utils.Constant;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.app.java.utility.utils.RippleBackground;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.permission.ContactPermissionActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaRecorder;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSendRequestParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_vid_stream_op;
import org.pjsip.pjsua2.pjsua_call_flag;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * Handler.Callback takes the service's call events, OnDtmfListener takes keypad tones from the
 * DTMF dialog, SensorEventListener drives the proximity wake lock, and SurfaceTextureListener
 * prepares the remote video view.
 */
public class CallActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener,
        DtmfDialogFragment.OnDtmfListener, SensorEventListener, TextureView.SurfaceTextureListener {

    private static final String TAG = "CallActivity";
    /**
     * Static route into this activity's handler. callConfig publishes it, and each hangup or
     * decline path sets it back to null, as does onDestroy.
     */
    public static Handler handler_;
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may touch views directly.
     */
    private final Handler handler = new Handler(this);
    /**
     * Filled from the "action" extra. "RECEIVE_CALL" makes an incoming call be answered without a
     * tap and "CANCEL_CALL" makes it be declined; any other value, including the default "", waits
     * for the user.
     */
    private String action = "";
    /**
     * callTimer drives the duration label and surfaceTimer repeats the video surface setup;
     * onDestroy cancels both.
     */
    private Timer callTimer, surfaceTimer;
    private DBManager dbManager;
    /**
     * Shared hold parameter. holdCall and swapCall create it, and unHoldCall, swapCall and
     * mergeCall reuse it after setting the UNHOLD flag. It stays null until the first hold, swap
     * or decline.
     */
    private CallOpParam prm;
    private RelativeLayout llVideoCall, rlOutGoingCallView, rlInComingCallView, rlIncomingAccept,
            rlIncomingDecline, rlSwapCallerHold, rlHoldCall;
    private ImageView imgKeypad, imgMute, imgRecording, imgSpeaker, imgAddCall, imgHold,
            imgHangupCall, imgHoldCall, btnManageConference, imgEnableDisableCamera, imgMuteVideoCall;
    private LinearLayout llTransfer, llSwapBtn, llMuteVideoCall, llSwitchCamera, llEnableDisableCamera,
            llCallFeature1, llCallFeature2, llCallFeature3;
    private TextView txtCallTimerAudio, txtMute, txtRecording, txtSpeaker, txtAddCall, txtHold,
            txtCallerName, txtCallerNumber, txtIncomingCallName, txtIncomingVideoCallName,
            txtIncomingVideoCallNumber, txtCallTimerVideo, txtCallerHoldName, txtCallerHoldNumber,
            txtCallerHold;
    private CustomMaterialTextLight txtIncomingCallNumber;
    private CircleImageView imgCallerImage, imgCallerHoldImage, imgIncomingCallerImage;
    private LottieAnimationView lottieCallRecording, lottieIncomingCall;
    private MediaPlayer player;
    private Vibrator vibrator;
    private RippleBackground rippleImgBackground, imgIncomingRippleForVideo;
    private RippleBackground imgRippleForVideoHangup;
    /**
     * declineOutgoingCall true means the primary slot numberOfCall-1 is active; false means the
     * added call in slot numberOfCall is active. callSwapUnHold records which side swapCall last
     * resumed.
     */
    private boolean callSwapUnHold = false, declineOutgoingCall = true, isFront = true, isAllDataNull = true;
    /**
     * Last CallInfo seen by callConfig or handleMessage. It is static so it outlives one activity
     * instance; callConfig uses it when the slot is null, and setDeclineInComingCall uses it for
     * the history row.
     */
    private static CallInfo lastCallInfo;
    /**
     * Numbers taking part in an added or conference call. The original caller goes first and is
     * copied to generateConferenceCallUser; managing the conference needs at least two entries.
     */
    private ArrayList<String> myList = new ArrayList<>();
    private boolean speakerClick = false, isVideoDisable = false, muteClick = false, holdClick = false,
            recordingClick = false;
    /**
     * Set once a second number has been picked, so the next add-call tap merges instead of opening
     * the contact picker.
     */
    private boolean isConferenceCallReadyToJoin = false;
    private String callerName, callerNumber, callType, transferNumber;
    /**
     * Once-only guards: repeated state messages for the same phase must not restart vibration, the
     * timer or the layout setup.
     */
    private boolean incomingCallView = false, confirmedCallView = false, outgoingCallView = false, holdClickFirst = false;
    private static final VideoPreviewHandler previewHandler = new VideoPreviewHandler();
    /**
     * Counters for startTimer. Only seconds wrap at 60; minutes keep growing and are split into
     * hours when the label is formatted.
     */
    private int seconds = 0, minutes = 0;
    private boolean isCollapsed = false;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private PowerManager.WakeLock wakeLock;
    private String serverAddress;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    /**
     * Measured size of the local preview view, captured once per layout pass in
     * onSurfaceTextureConfig and fed to the preview matrix.
     */
    private int surfacePreviewCaptureWidth = 0;
    private int surfacePreviewCaptureHeight = 0;
    private AudioMediaRecorder audioMediaRecorder;
    private CardView cardViewSurfacePreviewCapture;
    private AudioManager audioManager;
    private String callerFirstName = "";
    private TextureView surfaceIncomingVideo, surfacePreviewCapture;
    private String callDuration;
    /**
     * Number of video streams in the current call: 0 selects the audio layout, any other value the
     * video layout. The surface setup code runs only when it is exactly 1.
     */
    private long videoCount;
    private PrefManager prefManager;
    ActivityResultLauncher<Intent> requestConferenceCallLauncher;
    ActivityResultLauncher<Intent> contactListFromConferenceCallLauncher;
    ActivityResultLauncher<Intent> requestTransferCallLauncher;
    ActivityResultLauncher<Intent> contactListFromTransferCallLauncher;
    ActivityResultLauncher<Intent> manageConferenceCallLauncher;
    private BroadcastReceiver receiver;
    /**
     * Audio ports of every live call, gathered by mergeCall and cross-connected so each party
     * hears the others.
     */
    private List<AudioMedia> audioMediaList;

    /**
     * Builds the view, picks the audio or video layout from the newest call, renders its state and
     * registers the result launchers. Launchers must be registered here, before the activity is
     * started, or registerForActivityResult throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // TextureView only draws in a hardware-accelerated window, and the next flags let the call
        // screen light up over the lock screen and stay on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The preview handler is marked active before any surface exists, so preview work it
        // receives while this screen lives is accepted.
        previewHandler.videoPreviewActive = true;
        prefManager = new PrefManager(this);
        myList = new ArrayList<>();
        // The stored SIP credentials supply "serverIP", which add-call and transfer place after
        // the "@" in the URIs they dial.
        HashMap<String, String> map = prefManager.getPjsipCredential();
        if (map != null) {
            serverAddress = map.get("serverIP");
        }
        llVideoCall = findViewById(R.id.ll_video_call);
        rlOutGoingCallView = findViewById(R.id.rl_outgoing_call);
        rlInComingCallView = findViewById(R.id.rl_incoming_call);
        rlIncomingAccept = findViewById(R.id.rl_incoming_accept);
        rlIncomingDecline = findViewById(R.id.rl_incoming_decline);

        Button btnSwitchCamera = findViewById(R.id.btn_switch_camera);

        imgCallerImage = findViewById(R.id.img_caller_image);
        imgIncomingCallerImage = findViewById(R.id.img_incoming_caller_image);
        txtCallerName = findViewById(R.id.txt_caller_name);
        txtCallerNumber = findViewById(R.id.txt_caller_number);
        txtIncomingCallName = findViewById(R.id.txt_incoming_call_name);
        txtIncomingVideoCallName = findViewById(R.id.txt_incoming_video_call_name);
        txtIncomingCallNumber = findViewById(R.id.txt_incoming_call_number);
        txtIncomingVideoCallNumber = findViewById(R.id.txt_incoming_video_call_number);
        txtCallTimerAudio = findViewById(R.id.txt_call_timer_audio);
        txtCallTimerVideo = findViewById(R.id.txt_call_timer_video);
        txtMute = findViewById(R.id.txt_mute_in_call);
        txtRecording = findViewById(R.id.txt_recording_in_call);
        txtSpeaker = findViewById(R.id.txt_speaker_in_call);
        txtAddCall = findViewById(R.id.txt_add_call_in_call);
        txtHold = findViewById(R.id.txt_hold_in_call);
        llTransfer = findViewById(R.id.ll_transfer_in_call);
        llSwapBtn = findViewById(R.id.rlSwapBtn);
        btnManageConference = findViewById(R.id.btn_manage_conference);
        btnManageConference.setOnClickListener(this);

        imgKeypad = findViewById(R.id.img_keypad_in_call);
        imgMute = findViewById(R.id.img_mute_in_call);
        imgRecording = findViewById(R.id.img_recording_in_call);
        imgSpeaker = findViewById(R.id.img_speaker_in_call);
        imgAddCall = findViewById(R.id.img_add_call_in_call);
        imgHold = findViewById(R.id.img_hold_in_call);
        imgHangupCall = findViewById(R.id.img_hangup_in_call);

        lottieCallRecording = findViewById(R.id.lottie_call_recording);
        rippleImgBackground = findViewById(R.id.img_incoming_ripple);
        imgIncomingRippleForVideo = findViewById(R.id.img_incoming_ripple_for_video);
        imgRippleForVideoHangup = findViewById(R.id.img_ripple_for_video_hangup);
        imgRippleForVideoHangup.startRippleAnimation();

        /*For Swapping two calls*/
        rlSwapCallerHold = findViewById(R.id.rl_swap_caller_hold);
        txtCallerHoldName = findViewById(R.id.txt_caller_hold_name);
        txtCallerHoldNumber = findViewById(R.id.txt_caller_hold_number);
        rlHoldCall = findViewById(R.id.rl_hold_call);
        imgCallerHoldImage = findViewById(R.id.img_caller_hold_image);
        imgHoldCall = findViewById(R.id.img_hold_call);
        txtCallerHold = findViewById(R.id.txt_caller_hold);

        /*For Video Call*/
        surfaceIncomingVideo = findViewById(R.id.surface_incoming_video);
        surfacePreviewCapture = findViewById(R.id.surface_preview_capture);
        cardViewSurfacePreviewCapture = findViewById(R.id.cardview_surface_preview_capture);

        /*Video Mute and Camera Switch manage*/
        llMuteVideoCall = findViewById(R.id.ll_mute_video_call);
        imgMuteVideoCall = findViewById(R.id.img_mute_video_call);
        llSwitchCamera = findViewById(R.id.ll_switch_camera);
        llEnableDisableCamera = findViewById(R.id.ll_enable_disable_camera);
        imgEnableDisableCamera = findViewById(R.id.img_enable_disable_camera);

        llCallFeature1 = findViewById(R.id.ll_call_feature_1);
        llCallFeature2 = findViewById(R.id.ll_call_feature_2);
        llCallFeature3 = findViewById(R.id.ll_call_feature_3);
        imgMuteVideoCall.setImageResource(R.drawable.ic_mic_off);
        imgEnableDisableCamera.setImageResource(R.drawable.ic_video_off);
        player = new MediaPlayer();

        // Reads the caller number and the action ("RECEIVE_CALL", "CANCEL_CALL" or "DIALOG_CALL")
        // from the launching intent. Without extras both stay at their defaults.
        if (getIntent().getExtras() != null) {
            callerNumber = getIntent().getStringExtra("caller_number");
            action = getIntent().getExtras().getString("action", "");
        }

        // Uses the newest call, slot numberOfCall-1. A call whose remote side made the offer takes
        // the remote video count; otherwise it takes the video count of the local call setting. If
        // getInfo throws, videoCount stays 0 and the audio layout is used.
        if (VoizCallDialerService.listOfCalls.size() > 0) {
            if (VoizCallDialerService.numberOfCall >= 1) {
                if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
                    try {
                        videoCount = VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).getInfo().getRemOfferer()
                                ? VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).getInfo().getRemVideoCount()
                                : VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).getInfo().getSetting().getVideoCount();
                        cLogD(TAG, "CallOpParam: videoCount: " + videoCount);
                    } catch (Exception e) {
                        cLogE(TAG, "Exception");
                    }
                    // Audio layout: the audio buttons get this class as their click listener, and
                    // the texture listeners are removed so no video setup runs. A call with no
                    // video streams but a video window already present still goes to the video
                    // branch.
                    if (videoCount == 0 && VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null &&
                            VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).vidWin == null) {
                        llVideoCall.setVisibility(View.GONE);
                        imgKeypad.setOnClickListener(this);
                        imgMute.setOnClickListener(this);
                        imgRecording.setOnClickListener(this);
                        // The recording animation replaces the record icon while recording, so a
                        // tap on it is sent to the same handler as the icon.
                        lottieCallRecording.setOnClickListener(v -> onClick(imgRecording));
                        imgSpeaker.setOnClickListener(this);
                        imgAddCall.setOnClickListener(this);
                        imgHold.setOnClickListener(this);
                        llTransfer.setOnClickListener(this);
                        llSwapBtn.setOnClickListener(this);
                        rlHoldCall.setOnClickListener(this);
                        imgHangupCall.setOnClickListener(this);
                        rlIncomingAccept.setOnClickListener(this);
                        rlIncomingDecline.setOnClickListener(this);
                        surfaceIncomingVideo.setSurfaceTextureListener(null);
                        surfacePreviewCapture.setSurfaceTextureListener(null);
                    } else {
                        rlOutGoingCallView.setVisibility(View.GONE);
                        rlInComingCallView.setVisibility(View.GONE);
                        llVideoCall.setVisibility(View.VISIBLE);

                        // Both video views are mirrored horizontally, and the remote view reports
                        // its surface to this activity while the local preview reports to
                        // previewHandler.
                        surfaceIncomingVideo.setScaleX(-1);
                        surfacePreviewCapture.setScaleX(-1);
                        surfaceIncomingVideo.setSurfaceTextureListener(this);
                        surfacePreviewCapture.setSurfaceTextureListener(previewHandler);

                        // Switches between capture device indices 2 and 1. isFront flips only
                        // after vidSetStream succeeds, so a failed switch keeps the next tap
                        // asking for the same device.
                        btnSwitchCamera.setOnClickListener(view -> {
                            final int capDev = isFront ? 2 : 1;
                            CallVidSetStreamParam prm = new CallVidSetStreamParam();
                            prm.setCapDev(capDev);
                            try {
                                VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).vidSetStream(
                                        pjsip_vid_stream_op.PJSUA_VID_STREAM_CHANGE_CAP_DEV,
                                        prm
                                );
                                isFront = !isFront;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        // Video mute also drives the speakerphone. With muteClick false, the tap
                        // mutes the mic, turns the speaker off and sets muteClick true; the next
                        // tap unmutes and turns the speaker back on.
                        imgMuteVideoCall.setOnClickListener(v -> {
                            if (audioManager == null) {
                                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                            }
                            imgMuteVideoCall.setImageResource(muteClick ? R.drawable.ic_mic_on : R.drawable.ic_mic_off);
                            audioManager.setMicrophoneMute(!muteClick);
                            audioManager.setSpeakerphoneOn(muteClick);
                            muteClick = !muteClick;
                        });
                        // Uses the capture device of media index 0. It stops transmitting when
                        // video is on and starts transmitting when video is off; the icon and
                        // isVideoDisable change only when vidSetStream succeeds.
                        imgEnableDisableCamera.setOnClickListener(v -> {
                            try {
                                MyCall call = VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1);
                                CallMediaInfo vid = call.getInfo().getMedia().get(0);
                                CallVidSetStreamParam prm = new CallVidSetStreamParam();
                                prm.setCapDev(vid.getVideoCapDev());
                                try {
                                    call.vidSetStream(isVideoDisable ? pjsip_vid_stream_op.PJSUA_VID_STREAM_START_TRANSMIT : pjsip_vid_stream_op.PJSUA_VID_STREAM_STOP_TRANSMIT,
                                            prm
                                    );
                                    imgEnableDisableCamera.setImageResource(isVideoDisable ? R.drawable.ic_video_off : R.drawable.ic_video);
                                    isVideoDisable = !isVideoDisable;
                                } catch (Exception e) {
                                    cLogE("CallActivity", "exception");
                                }
                            } catch (Exception e) {
                                cLogE("CallActivity", "exception");
                            }
                        });
                    }
                }
            }
        }
        // Publishes handler_ and renders the current call state. A failure is only logged, so the
        // layout chosen above stays on screen.
        try {
            callConfig();
        } catch (Exception e) {
            cLogE(TAG, "Exception");
        }
        // The history database is opened here, and getCallDuration opens another DBManager each
        // time it writes a row.
        dbManager = new DBManager(CallActivity.this);
        dbManager.open();
        initProximitySensor();

        // The call was already answered from the notification, so the screen goes straight to the
        // connected controls and timer. The static flag is reset so a later launch does not repeat
        // this.
        if (Constant.isNotificationForHangup) {
            if (!confirmedCallView) {
                enableInCallButton();
                startTimer();
                releaseMediaPlayer();
                confirmedCallView = true;
            }
            setAcceptButtonClickFromNotification();
            Constant.isNotificationForHangup = false;
        }

        // After the contact-permission screen returns OK, the contact picker for a conference
        // number opens.
        contactListFromConferenceCallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                requestConferenceCall();
            }
        });
        // The picker returns the chosen number under the extra "Data". A result without data is
        // ignored, and isConferenceCallReadyToJoin is set before the number is checked for
        // duplicates.
        requestConferenceCallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    isConferenceCallReadyToJoin = true;
                    requestConferenceCallLauncherConfig(data);
                }
            }
        });
        // Transfer picker result. It is acted on only when the returned intent carries extras.
        requestTransferCallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    if (result.getData().getExtras() != null)
                        requestTransferCallLauncherConfig(data);
                }
            }
        });
        contactListFromTransferCallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                requestTransferCall();
            }
        });
        // The manage-conference screen returns the removed caller's slot position and number; the
        // call in that slot is ended.
        manageConferenceCallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    manageConferenceCallLauncherConfig(data);
                }
            }
        });
    }

    /**
     * A number already in connectedPhoneNumber is refused with a toast and the ready-to-join flag
     * is cleared. An empty or null list skips the duplicate check and dials directly.
     */
    private void requestConferenceCallLauncherConfig(Intent data) {
        transferNumber = data.getStringExtra("Data");
        cLogD(TAG, "addConferenceCall: " + transferNumber);

        if (MainActivity.connectedPhoneNumber != null && MainActivity.connectedPhoneNumber.size() > 0) {
            if (!MainActivity.connectedPhoneNumber.contains(transferNumber)) {
                MainActivity.connectedPhoneNumber.add(transferNumber);
                addCallConfig();
            } else {
                isConferenceCallReadyToJoin = false;
                Toast.makeText(this, "You can't call the same number", Toast.LENGTH_SHORT).show();
            }
        } else {
            addCallConfig();
        }
    }

    /**
     * Adds the original caller, then the new number, to myList without duplicates, and builds the
     * dial URI. For number 1002 this gives "sip:1002@" followed by serverAddress, ":" and the
     * service port.
     */
    private void addCallConfig() {
        if (!myList.contains(callerNumber)) {
            myList.add(callerNumber);
            VoizCallDialerService.generateConferenceCallUser = myList.get(0);
            Log.d("generateConferenceCallUser", VoizCallDialerService.generateConferenceCallUser);
        }
        if (!myList.contains(transferNumber)) {
            myList.add(transferNumber);
        }
        String uri = "sip:" + transferNumber + "@" + serverAddress + ":" + VoizCallDialerService.port;

        // During a running conference the header shows the count, so three numbers read "3 Active
        // Calls". Otherwise the new number becomes the main caller and the original caller moves
        // to the held-call card.
        if (VoizCallDialerService.isConferenceCallRunning) {
            txtCallerName.setText(getString(R.string.conference_call));
            txtCallerNumber.setText(String.format("%s Active Calls", myList.size()));
        } else {
            callerName = Utils.setContactNameWithUnknown(this, transferNumber);
            txtCallerName.setText(callerName);
            txtCallerNumber.setText(transferNumber);

            /*High Light Hold call*/
            rlSwapCallerHold.setVisibility(View.VISIBLE);
            callerName = Utils.setContactNameWithUnknown(this, callerNumber);
            txtCallerHoldName.setText(callerName);
            txtCallerHoldNumber.setText(callerNumber);
            Utils.setCallProfileImage(callerNumber, imgCallerHoldImage, this);
        }
        Utils.setCallProfileImage(transferNumber, imgCallerImage, this);
        // Later hold taps then toggle through the holdClick branch instead of the first-tap
        // branch.
        holdClickFirst = true;

        // The first call is held before dialing. holdCall picks the slot when it is called, so the
        // first call is held even though addConferenceCall sets declineOutgoingCall to false.
        new Handler().postDelayed(() -> {
            holdCall();
            if (isInternetAvailable(this)) {
                addConferenceCall(uri);
            } else {
                Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }, 1000);
    }

    /**
     * Both volume keys are consumed on down and up, so the system does not also act on them. Only
     * the down event changes the volume of the currently active stream, with a click sound.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if(audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Unlike conference add, an empty or null connectedPhoneNumber list does nothing here. A fresh
     * number is recorded, then the primary call is transferred with a SIP REFER to the same URI
     * form addCallConfig builds; transfer errors are dropped.
     */
    private void requestTransferCallLauncherConfig(Intent data) {
        transferNumber = data.getStringExtra("Data");

        if (MainActivity.connectedPhoneNumber != null && MainActivity.connectedPhoneNumber.size() > 0) {
            if (!MainActivity.connectedPhoneNumber.contains(transferNumber)) {
                MainActivity.connectedPhoneNumber.add(transferNumber);

                if (!isEmptyString(transferNumber)) {
                    /*Transfer the current call to the selected number*/
                    if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
                        Constant.isAnswered = true;
                        CallOpParam prm = new CallOpParam();
                        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
                        try {
                            VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).xfer("sip:" + transferNumber + "@" + serverAddress + ":" + VoizCallDialerService.port, prm);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                Toast.makeText(this, "You can't call the same number", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The position defaults to -1 when the extra is missing; fetching that slot then throws, and
     * the exception is only printed. The number is removed from myList before the hangup is
     * attempted.
     */
    private void manageConferenceCallLauncherConfig(Intent data) {
        int position = data.getIntExtra("CALLER_POSITION", -1);
        String removedNumber = data.getStringExtra("CALLER_NUMBER");
        myList.remove(removedNumber);
        try {
            declineCurrentCall(VoizCallDialerService.listOfCalls.get(position).getInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestTransferCall() {
        Intent intent = new Intent(this, ContactListActivity.class);
        intent.putExtra("screen_coming_from", "REQUEST_TRANSFER_CALL");
        requestTransferCallLauncher.launch(intent);
    }

    /**
     * Always reads slot numberOfCall-1, so numberOfCall must be at least 1. If getInfo throws, the
     * activity finishes; a null slot falls back to the previous CallInfo, which may itself be null
     * and then shows the disconnected state.
     */
    public void callConfig() throws Exception {
        handler_ = handler;
        MyCall call = VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1);
        if (call != null) {
            try {
                CallInfo ci = call.getInfo();
                lastCallInfo = ci;
                updateCallState(ci);
            } catch (Exception e) {
                if (e.getMessage() != null)
                    System.out.println(e.getMessage());
                finish();
            }
        } else {
            updateCallState(lastCallInfo);
        }
    }

    /**
     * UI only: no SIP answer is sent here. It stops the ringing cues, marks the call as incoming
     * for history and shows the connected layout with the caller's details.
     */
    public void setAcceptButtonClickFromNotification() {
        Constant.isAnswered = true;
        stopVibrate();
        callType = getResources().getString(R.string.call_incoming);
        cLogD("callType", callType);
        releaseMediaPlayer();
        rlOutGoingCallView.setVisibility(View.VISIBLE);
        rippleImgBackground.stopRippleAnimation();
        stopRippleAnim();
        rlInComingCallView.setVisibility(View.GONE);
        setOutGoingCallData();
    }

    /**
     * A PROXIMITY_SCREEN_OFF_WAKE_LOCK blanks the screen while it is held. The sensor listener is
     * registered in onResume and removed in onPause.
     */
    private void initProximitySensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
        }
    }

    /**
     * Restores single-call controls for the one number left. The contact name is looked up only
     * with both READ_CONTACTS and WRITE_CONTACTS, otherwise it is "Unknown". An empty number
     * keeps the previous caller fields. myList is cleared so the next add starts a fresh list.
     */
    public void setCallDataAfterConferenceEnded(String number) {
        llTransfer.setEnabled(true);
        imgAddCall.setEnabled(true);
        isConferenceCallReadyToJoin = false;
        txtCallerNumber.setVisibility(View.VISIBLE);
        btnManageConference.setVisibility(View.GONE);

        if (!isEmptyString(number)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                callerName = Utils.setContactNameWithUnknown(this, number);
            } else {
                callerName = "Unknown";
            }
            callerNumber = number;
        }
        rippleImgBackground.startRippleAnimation();
        txtCallerName.setText(callerName);
        txtCallerNumber.setText(callerNumber);
        Utils.setCallProfileImage(callerNumber, imgCallerImage, this);
        myList.clear();
    }

    /**
     * SENSOR_DELAY_FASTEST lets the screen react quickly when the phone is raised to the ear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Message 2 stores the CallInfo and redraws the state. Message 5 shows the remote view once a
     * video call has its window. Any other code returns false so the Handler falls back to its
     * default handling.
     */
    @Override
    public boolean handleMessage(Message m) {
        if (m.what == 2) {
            CallInfo ci = (CallInfo) m.obj;
            lastCallInfo = ci;
            try {
                updateCallState(ci);
            } catch (Exception e) {
                cLogE(TAG, "Exception");
            }
        } else if (m.what == 5) {
            MyCall call = VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1);
            if (call != null) {
                if (videoCount != 0) {
                    if (call.vidWin != null) {
                        onConfigurationChanged(getResources().getConfiguration());
                        surfaceIncomingVideo.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reruns on every state event. The video accept and hangup listeners are set again and the
     * accept animation restarts each time, then the CallInfo role and state decide the layout. A
     * null CallInfo means the call is gone and only the disconnected text is shown.
     */
    private void updateCallState(CallInfo ci) throws Exception {
        final TextView txtState = findViewById(R.id.txt_call_state);
        lottieIncomingCall = findViewById(R.id.lottie_accept_call);
        ImageView imgHangupVideoCall = findViewById(R.id.img_hangup_video_call);
        RelativeLayout rlIncomingDeclineForVideoCall = findViewById(R.id.rl_incoming_decline_for_video_call);
        lottieIncomingCall.setOnClickListener(v -> {
            try {
                acceptVideoCall();
            } catch (Exception e) {
                Log.e(TAG, "exception");
            }
        });

        imgHangupVideoCall.setOnClickListener(v -> {
            try {
                hangupCall();
            } catch (Exception e) {
                Log.e(TAG, "exception");
            }
        });
        lottieIncomingCall.setAnimation("acceptcall.json");

        lottieIncomingCall.playAnimation();
        lottieIncomingCall.setRepeatCount(20);
        if (ci == null) {
            lottieIncomingCall.cancelAnimation();
            lottieIncomingCall.setVisibility(View.GONE);
            llMuteVideoCall.setVisibility(View.VISIBLE);
            llEnableDisableCamera.setVisibility(View.VISIBLE);
            imgRippleForVideoHangup.setVisibility(View.GONE);
            rlIncomingDeclineForVideoCall.setVisibility(View.GONE);
            txtState.setText(getString(R.string.call_disconnected));
        } else {
            // In the UAC role this device placed the call. Its state text and audio or video
            // layout are set here, before the finer split by state below.
            if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC) {
                setCallState(ci, txtState);
                if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
                    if (videoCount == 0) {
                        rlOutGoingCallView.setVisibility(View.VISIBLE);
                        llVideoCall.setVisibility(View.GONE);
                    } else {
                        lottieIncomingCall.cancelAnimation();
                        lottieIncomingCall.setVisibility(View.GONE);
                        llMuteVideoCall.setVisibility(View.VISIBLE);
                        llEnableDisableCamera.setVisibility(View.VISIBLE);
                        // The animation view was hidden just above, so this check takes the else
                        // branch: the ripple stops and the video decline button shows.
                        if (lottieIncomingCall.getVisibility() == View.VISIBLE) {
                            startRippleAnim();
                            rlIncomingDeclineForVideoCall.setVisibility(View.GONE);
                        } else {
                            stopRippleAnim();
                            rlIncomingDeclineForVideoCall.setVisibility(View.VISIBLE);
                        }
                        rlOutGoingCallView.setVisibility(View.GONE);
                        llVideoCall.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The comparison relies on pjsua2's ordering of invite states: NULL, CALLING,
            // INCOMING, EARLY and CONNECTING all sort below CONFIRMED, so this branch covers every
            // stage before answer.
            if (ci.getState() < pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                // In the UAS role the call is incoming and still ringing.
                if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    setCallState(ci, txtState);
                    if (videoCount != 0) {
                        txtState.setVisibility(View.GONE);
                        surfaceIncomingVideo.setVisibility(View.VISIBLE);
                    }
                    cLogD("Incoming", "Incoming call..ssas");
                    String remote = ci.getRemoteUri();
                    // Caller number from the remote URI. For "\"1001\" <sip:1001@host>" the first
                    // token is 1001. When the first token is letters only, as in "\"Name\"
                    // <sip:1001@host>", the number is cut from after the first ':' up to '@',
                    // giving 1001. A URI without a double quote, as "<sip:1001@host>", yields one
                    // token, and the number is cut from it the same way.
                    StringTokenizer tok = new StringTokenizer(remote, "\"");
                    callerNumber = tok.nextToken();
                    if (callerNumber.matches("^[a-zA-Z]*$") || !tok.hasMoreTokens()) {
                        remote = ci.getRemoteUri();
                        callerNumber = remote.substring(remote.indexOf(":") + 1);
                        callerNumber = callerNumber.substring(0, callerNumber.indexOf("@"));
                    }
                    // The display name is the second quote-delimited token when there is one,
                    // otherwise the whole URI; it is only logged.
                    String displayName = tok.hasMoreTokens() ? tok.nextToken() : remote;
                    cLogD("New Value", displayName);
                    // callType starts as missed, so an incoming call that is never answered is
                    // logged as missed. Accepting replaces it with the incoming type.
                    if (!incomingCallView) {
                        callType = getResources().getString(R.string.call_missed);
                        cLogD("callType", callType);
                        incomingCallView = true;
                        if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
                            startVibrate();
                            if (videoCount == 0) {
                                setIncomingCallDataForAudio(callerNumber);
                                rlInComingCallView.setVisibility(View.VISIBLE);
                                llVideoCall.setVisibility(View.GONE);
                                // The intent action answers or declines at once, such as when the
                                // call is accepted or rejected from a notification.
                                if (action.equals("RECEIVE_CALL")) {
                                    setAcceptButtonClick();
                                } else if (action.equals("CANCEL_CALL")) {
                                    setDeclineInComingCall();
                                }
                            } else {
                                setIncomingCallDataForVideo(callerNumber);
                                rlInComingCallView.setVisibility(View.GONE);
                                llVideoCall.setVisibility(View.VISIBLE);
                                if (action.equals("RECEIVE_CALL")) {
                                    acceptVideoCall();
                                } else if (action.equals("CANCEL_CALL")) {
                                    hangupCall();
                                }
                            }
                        }
                    }
                } else {
                    setCallState(ci, txtState);
                    if (videoCount != 0) {
                        imgRippleForVideoHangup.stopRippleAnimation();
                        if (lottieIncomingCall.getVisibility() == View.VISIBLE) {
                            startRippleAnim();
                            rlIncomingDeclineForVideoCall.setVisibility(View.GONE);
                        } else {
                            stopRippleAnim();
                            rlIncomingDeclineForVideoCall.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs once per outgoing call: it shows the local preview card, marks the call
                    // as outgoing for history and fills in the dialed number.
                    if (!outgoingCallView) {
                        cardViewSurfacePreviewCapture.setVisibility(View.VISIBLE);

                        cLogD("updateCallState", "llOutGoingCallView");
                        callType = getResources().getString(R.string.call_outgoing);
                        cLogD("callType", callType);
                        if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
                            if (videoCount == 0) {
                                rlOutGoingCallView.setVisibility(View.VISIBLE);
                                llVideoCall.setVisibility(View.GONE);
                            } else {
                                stopRippleAnim();
                                rlOutGoingCallView.setVisibility(View.GONE);
                                llVideoCall.setVisibility(View.VISIBLE);
                            }
                            setOutGoingCallData();
                            outgoingCallView = true;
                        }
                    }
                }
            } else {
                if (ci.getState() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    setCallState(ci, txtState);
                    if (videoCount != 0) {
                        lottieIncomingCall.cancelAnimation();
                        lottieIncomingCall.setVisibility(View.GONE);
                        llMuteVideoCall.setVisibility(View.VISIBLE);
                        llEnableDisableCamera.setVisibility(View.VISIBLE);
                        if (lottieIncomingCall.getVisibility() == View.VISIBLE) {
                            startRippleAnim();
                            rlIncomingDeclineForVideoCall.setVisibility(View.GONE);
                        } else {
                            stopRippleAnim();
                            rlIncomingDeclineForVideoCall.setVisibility(View.VISIBLE);
                        }
                    }
                    // The connected setup runs only once: in-call buttons, timer, player release
                    // and any auto action from the intent. Later CONFIRMED events, such as
                    // re-INVITEs for hold, only refresh the state text.
                    if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                        if (videoCount != 0) {
                            imgRippleForVideoHangup.stopRippleAnimation();
                            if (lottieIncomingCall.getVisibility() == View.VISIBLE) {
                                startRippleAnim();
                                rlIncomingDeclineForVideoCall.setVisibility(View.GONE);
                            } else {
                                stopRippleAnim();
                                rlIncomingDeclineForVideoCall.setVisibility(View.VISIBLE);
                            }
                        }

                        if (!confirmedCallView) {
                            enableInCallButton();
                            startTimer();
                            releaseMediaPlayer();
                            if (action.equals("RECEIVE_CALL")) {
                                setAcceptButtonClick();
                            } else if (action.equals("CANCEL_CALL")) {
                                setDeclineInComingCall();
                            }
                            cLogD("updateCallState", "PJSIP_INV_STATE_CONFIRMED:");
                            confirmedCallView = true;
                        }
                    } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                        if (videoCount != 0) {
                            imgRippleForVideoHangup.stopRippleAnimation();
                            rlIncomingDeclineForVideoCall.setVisibility(View.GONE);
                        }
                        declineIncomingOutgoingCall(ci);
                        if (Constant.isServiceRunning(this, CallNotificationService.class.getName())) {
                            try {
                                // Stop the ongoing call notification
                                Intent serviceIntent = new Intent(this, CallNotificationService.class);
                                stopService(serviceIntent);
                            } catch (Exception e) {
                                Log.e("TAG", "Exception startService : " + e.getLocalizedMessage());
                            }
                        }
                        cLogD("updateCallState", "PJSIP_INV_STATE_DISCONNECTED:");
                    }

                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Looks up the label twice from the same state text: once to log it and once to show it.
     */
    private void setCallState(CallInfo ci, TextView txtState) {
        cLogD("callStateLog", getCallState(ci.getStateText()));
        txtState.setText(getCallState(ci.getStateText()));
    }

    /**
     * Maps pjsua state text to labels. EARLY is labelled "Incoming Video Call", and any unlisted
     * state, such as INCOMING, becomes an empty label.
     */
    private String getCallState(String state) {
        switch (state) {
            case "DISCONNECTED":
                return "Disconnected";
            case "CALLING":
                return "Calling";
            case "CONFIRMED":
                return "Connected";
            case "EARLY":
                return "Incoming Video Call";
            case "CONNECTING":
                return "Connecting..";
            default:
                return "";
        }
    }

    /**
     * Acts only while the video ripple is visible: it hides the ripple and stops its animation.
     */
    private void stopRippleAnim() {
        if(imgIncomingRippleForVideo.getVisibility()==View.VISIBLE) {
            imgIncomingRippleForVideo.setVisibility(View.GONE);
            imgIncomingRippleForVideo.stopRippleAnimation();
        }
    }

    /**
     * Acts only on a ripple that is already visible, so a hidden ripple stays hidden and does not
     * animate.
     */
    private void startRippleAnim() {
        if(imgIncomingRippleForVideo.getVisibility()==View.VISIBLE) {
            imgIncomingRippleForVideo.setVisibility(View.VISIBLE);
            imgIncomingRippleForVideo.startRippleAnimation();
        }
    }

    /**
     * Safe to call before startVibrate, because the vibrator field is null until then.
     */
    public void stopVibrate() {
        if (vibrator != null)
            vibrator.cancel();

    }

    /**
     * Android 12 and later obtain the vibrator through VibratorManager. Pattern {0, 1000, 1000}
     * starts at once, vibrates 1 s and pauses 1 s; repeat index 0 loops it until stopVibrate
     * cancels it.
     */
    private void startVibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        long[] timepattern = {0, 1000, 1000};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(timepattern, 0));
        } else {
            vibrator.vibrate(timepattern, 0);
        }
    }

    /**
     * Ticks every 1000 ms from time 0 on the Timer's thread and updates the label on the UI
     * thread. Hours come from minutes / 60, so minutes 125 and seconds 7 show "02:05:07". The
     * label shows the value before the increment, so the first tick reads 00:00:00. onDestroy
     * cancels it.
     */
    private void startTimer() {
        callTimer = new Timer();
        callTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(() -> {
                    if (videoCount == 0) {
                        txtCallTimerAudio.setText(String.format("%02d:%02d:%02d", minutes / 60, minutes % 60, seconds));
                    } else {
                        txtCallTimerVideo.setText(String.format("%02d:%02d:%02d", minutes / 60, minutes % 60, seconds));
                    }
                    seconds++;
                    if (seconds == 60) {
                        seconds = 0;
                        minutes++;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Enables and fully shows the in-call buttons that start dimmed, and shows the audio timer.
     * The speaker icon switches to its on state only if speaker was already turned on.
     */
    public void enableInCallButton() {
        txtCallTimerAudio.setVisibility(View.VISIBLE);
        imgKeypad.setEnabled(true);
        imgAddCall.setEnabled(true);
        imgHold.setEnabled(true);
        llTransfer.setEnabled(true);
        imgMute.setEnabled(true);
        imgRecording.setEnabled(true);
        imgKeypad.setAlpha(1f);
        imgAddCall.setAlpha(1f);
        imgHold.setAlpha(1f);
        llTransfer.setAlpha(1f);
        imgMute.setAlpha(1f);
        imgRecording.setAlpha(1f);
        llSwapBtn.setAlpha(1f);
        if (speakerClick) {
            imgSpeaker.setImageResource(R.drawable.ic_speaker_on);
            txtSpeaker.setText(R.string.incall_speaker);
        }
    }

    /**
     * The contact name is looked up only with both read and write contact permission. An empty
     * number keeps the earlier name and number. Without those permissions the caller shows as
     * "Unknown", and the main caller fields are filled too.
     */
    public void setIncomingCallDataForAudio(String callerNumber) {
        rippleImgBackground.startRippleAnimation();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            if (!Utils.isEmptyString(callerNumber)) {
                callerName = Utils.setContactNameWithUnknown(this, callerNumber);
                this.callerNumber = callerNumber;
            }
            txtIncomingCallName.setText(callerName);
            txtIncomingCallNumber.setText(this.callerNumber);
            Utils.setCallProfileImage(callerNumber, imgIncomingCallerImage, this);
        } else {
            txtIncomingCallName.setText("Unknown");
            txtIncomingCallNumber.setText(this.callerNumber);

            txtCallerName.setVisibility(View.VISIBLE);
            txtCallerNumber.setVisibility(View.VISIBLE);
            txtCallerName.setText("Unknown");
            txtCallerNumber.setText(this.callerNumber);
        }
    }

    /**
     * Video counterpart of the audio version. It also shows the video timer label, and without
     * contact permission it writes "Unknown" into the video name field.
     */
    public void setIncomingCallDataForVideo(String callerNumber) {
        startRippleAnim();
        txtCallTimerVideo.setVisibility(View.VISIBLE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            if (!Utils.isEmptyString(callerNumber)) {
                callerName = Utils.setContactNameWithUnknown(this, callerNumber);
                this.callerNumber = callerNumber;
            }
            txtIncomingVideoCallName.setText(callerName);
            txtIncomingVideoCallNumber.setText(this.callerNumber);
            Utils.setCallProfileImage(callerNumber, imgIncomingCallerImage, this);
        } else {
            txtIncomingVideoCallName.setVisibility(View.VISIBLE);
            txtIncomingVideoCallNumber.setVisibility(View.VISIBLE);
            txtIncomingVideoCallName.setText("Unknown");
            txtIncomingVideoCallNumber.setText(this.callerNumber);
        }
    }

    /**
     * With contact permission, the audio path also records callerNumber in connectedPhoneNumber,
     * creating the list if needed, so add-call and transfer can refuse that number later. The
     * video path only fills the video labels and shows the video timer.
     */
    public void setOutGoingCallData() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            callerName = Utils.setContactNameWithUnknown(this, callerNumber);
            if (videoCount == 0) {
                txtCallerName.setText(callerName);
                txtCallerNumber.setText(callerNumber);
                if (MainActivity.connectedPhoneNumber == null)
                    MainActivity.connectedPhoneNumber = new ArrayList<>();
                if (!MainActivity.connectedPhoneNumber.contains(callerNumber))
                    MainActivity.connectedPhoneNumber.add(callerNumber);
                Utils.setCallProfileImage(callerNumber, imgCallerImage, this);
                cLogD("printLog", "setOutGoingCallData: callerNumber" + callerNumber);
                cLogD("printLog", "setOutGoingCallData: callerName " + callerName);
                // A call started from the dial dialog must show its name and number at once,
                // because they may start hidden in that flow.
                if (getIntent() != null) {
                    String action = getIntent().getStringExtra("action");
                    if (action != null && action.equals("DIALOG_CALL")) {
                        cLogD("enableInCallButton", action);
                        txtCallerName.setVisibility(View.VISIBLE);
                        txtCallerNumber.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                txtIncomingVideoCallName.setText(callerName);
                txtIncomingVideoCallNumber.setText(callerNumber);
                txtCallTimerVideo.setVisibility(View.VISIBLE);
            }
        } else {
            if (videoCount == 0) {
                txtCallerName.setVisibility(View.VISIBLE);
                txtCallerNumber.setVisibility(View.VISIBLE);
                txtCallerName.setText("Unknown");
                txtCallerNumber.setText(callerNumber);
            } else {
                txtIncomingVideoCallName.setText("Unknown");
                txtIncomingVideoCallNumber.setText(callerNumber);
                txtCallTimerVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches to the connected layout, asks for microphone and camera permission under request
     * code 115 if either is missing, and sends the answer 2 s later whatever the permission
     * result.
     */
    public void setAcceptButtonClick() {

        cardViewSurfacePreviewCapture.setVisibility(View.VISIBLE);

        stopVibrate();
        callType = getResources().getString(R.string.call_incoming);
        cLogD("callType", callType);
        releaseMediaPlayer();
        rippleImgBackground.stopRippleAnimation();
        if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
            rlInComingCallView.setVisibility(View.GONE);
            if (videoCount == 0) {
                rlOutGoingCallView.setVisibility(View.VISIBLE);
                llVideoCall.setVisibility(View.GONE);
            } else {
                rlOutGoingCallView.setVisibility(View.GONE);
                llVideoCall.setVisibility(View.VISIBLE);
            }
            setOutGoingCallData();
        }
        if (!checkAppPermissions())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 115);
        pjsipOKAnswer();
    }

    private boolean checkAppPermissions() {
        return hasCameraPermissions() && hasAudioPermissions();
    }

    private boolean hasAudioPermissions() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermissions() {
        return ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers with 200 OK after 2000 ms on the main looper. The slot is read when the delayed
     * runnable runs, so it answers whichever call is newest at that moment; errors are only
     * logged.
     */
    private void pjsipOKAnswer() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Constant.isAnswered = true;
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            try {
                VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).answer(prm);
            } catch (Exception e) {
                Log.e("answer", "exception");
            }
        }, 2000);
    }

    /**
     * Clears isAnswered, then ends either the added call or every call, depending on
     * declineOutgoingCall. Each branch flips the flag before the delayed unHoldCall reads it, so
     * the unhold lands on the call that stays.
     */
    public void declineIncomingOutgoingCall(CallInfo ci) {
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
        VoizCallDialerService.checkThread();
        Constant.isAnswered = false;

        // The added call in slot numberOfCall is active. Its history is logged, it is hung up with
        // 603 Decline and its slot nulled; then the first call is resumed and the single-call
        // controls come back.
        if (!declineOutgoingCall) {
            try {
                declineOutgoingCall = true;
                getCallDuration(getCallTypeAudioOrVideo(), ci);
                cLogD("CallerHistory", transferNumber + ":::::" + callDuration + ":::::" +
                        callType);
                handler_ = null;

                if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall) != null) {
                    CallOpParam prm;
                    prm = new CallOpParam();
                    prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                    VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall).hangup(prm);
                    VoizCallDialerService.listOfCalls.set(VoizCallDialerService.numberOfCall, null);
                }

                if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
                    unHoldCall();
                    rlSwapCallerHold.setVisibility(View.GONE);
                    llSwapBtn.setVisibility(View.GONE);
                    llTransfer.setVisibility(View.VISIBLE);
                    imgHold.setImageResource(R.drawable.ic_call_hold_white);
                    imgHold.setEnabled(true);
                    txtHold.setText(R.string.incall_hold_off);
                    callerName = Utils.setContactNameWithUnknown(this, callerNumber);
                    txtCallerName.setText(callerName);
                    txtCallerNumber.setText(callerNumber);
                    Utils.setCallProfileImage(callerNumber, imgCallerImage, this);
                }
                checkAllCallsAreNull();
            } catch (Exception e) {
                e.printStackTrace();
                cLogD("printLog", "declineIncomingOutgoingCall: " + e.getMessage());
                finish();
            }
        } else {
            // The primary call was active. If an added call exists, it becomes the shown caller
            // and is resumed.
            try {
                declineOutgoingCall = false;
                cLogD("CallerHistory", callerNumber + ":::::" + callDuration + ":::::" +
                        callType);
                handler_ = null;
                stopVibrate();
                prm = new CallOpParam(true);
                if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall) != null) {
                    rlSwapCallerHold.setVisibility(View.GONE);
                    llSwapBtn.setVisibility(View.GONE);
                    llTransfer.setVisibility(View.VISIBLE);
                    callerName = Utils.setContactNameWithUnknown(this, transferNumber);
                    txtCallerName.setText(callerName);
                    txtCallerNumber.setText(transferNumber);
                    Utils.setCallProfileImage(transferNumber, imgCallerImage, this);
                    unHoldCall();
                }
                // The button still reads "add call", so no merge is pending and every live slot
                // from numberOfCall down to 0 is logged and hung up with 603 Decline. One second
                // later, if no slot was found, the CallInfo passed in is logged instead.
                if (txtAddCall.getText().toString().equals(getString(R.string.incall_add_call))) {
                    for (int i = VoizCallDialerService.numberOfCall; i >= 0; i--) {
                        if (VoizCallDialerService.listOfCalls.get(i) != null) {
                            isAllDataNull = false;
                            getCallDuration(getCallTypeAudioOrVideo(), VoizCallDialerService.listOfCalls.get(i).getInfo());
                            CallOpParam prm;
                            prm = new CallOpParam();
                            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                            VoizCallDialerService.listOfCalls.get(i).hangup(prm);

                            VoizCallDialerService.listOfCalls.set(i, null);
                        }
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isAllDataNull) {
                            getCallDuration(getCallTypeAudioOrVideo(), ci);
                        }
                    }, 1000);
                } else {
                    // A merge was pending, so the button only reverts to "add call" and no call is
                    // hung up.
                    imgAddCall.setImageResource(R.drawable.ic_plus_white);
                    txtAddCall.setText(getString(R.string.incall_add_call));
                }
                checkAllCallsAreNull();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Sends an implicit broadcast with the refresh action and no extras when calls end.
     */
    private void callBroadcastRefresh() {
        Intent intent = new Intent();
        intent.setAction("com.prirara.voizcallcall.refresh");
        sendBroadcast(intent);
    }

    private String getCallTypeAudioOrVideo() {
        return videoCount == 0 ? "Audio" : "Video";
    }

    /**
     * Derives the number from the remote URI, so "<sip:1001@host>" gives 1001, and removes its
     * first match from connectedPhoneNumber. A connect time of 3725 s gives "1h 2m 5s ". Missed
     * calls and calls with an empty number or type write no row.
     */
    public void getCallDuration(String type, CallInfo ci) {
        dbManager = new DBManager(CallActivity.this);
        dbManager.open();
        String remote = ci.getRemoteUri();
        callerNumber = remote.substring(remote.indexOf(":") + 1);
        callerNumber = callerNumber.substring(0, callerNumber.indexOf("@"));
        if (MainActivity.connectedPhoneNumber != null && MainActivity.connectedPhoneNumber.size() > 0) {
            for (int i = 0; i < MainActivity.connectedPhoneNumber.size(); i++) {
                if (MainActivity.connectedPhoneNumber.get(i).equals(callerNumber)) {
                    MainActivity.connectedPhoneNumber.remove(i);
                    break;
                }
            }
        }
        cLogD("getCallDuration1", "1: " + callerNumber);
        String date = String.valueOf(System.currentTimeMillis() / 1000);
        long connectSeconds = ci.getConnectDuration().getSec();
        // diff is the current epoch second minus the connected seconds, stored with the row as the
        // call's time. Being a formatted long it is never empty, so each qualifying call writes
        // its row at the insert below.
        String diff = String.valueOf(Long.parseLong(date) - connectSeconds);
        callDuration = (connectSeconds / 3600) + "h " + ((connectSeconds % 3600) / 60) + "m " + (connectSeconds % 60) +
                "s ";
        if (!Utils.isEmptyString(callerNumber)) {
            if (!Utils.isEmptyString(callType)) {
                if (!callType.equals(getResources().getString(R.string.call_missed))) {
                    if (!Utils.isEmptyString(diff)) {
                        if (!Constant.isDataInserted) {
                            Constant.isDataInserted = true;
                        }
                    } else {
                        dbManager.insertData(type, callerNumber, "", callType, callDuration);
                    }

                    if (!Utils.isEmptyString(callerNumber)) {
                        if (!Utils.isEmptyString(diff)) {
                            dbManager.insertData(type, callerNumber, diff, callType, callDuration);
                        }
                    }
                }
            }
        }
    }

    /**
     * Declines an unanswered incoming call by answering it with 486 Busy Here, records the history
     * row from lastCallInfo, then finishes. Exceptions go to the caller, which logs them.
     */
    public void setDeclineInComingCall() throws Exception {
        Constant.isAnswered = false;
        Constant.callTypeForDatabase = "Decline";
        stopVibrate();
        callType = getResources().getString(R.string.call_decline);
        getCallDuration(getCallTypeAudioOrVideo(), lastCallInfo);
        releaseMediaPlayer();
        handler_ = null;
        if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
            CallOpParam prm;
            prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
            VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).answer(prm);
        }
        cLogD("CallerHistory", callerNumber + ":::::" + callDuration + ":::::" +
                callType);
        finish();
    }

    /**
     * Dims and disables the hold button, then after 1000 ms holds the slot chosen by
     * declineOutgoingCall when it is called. It stores a fresh prm for the later unhold. With
     * declineOutgoingCall false, both slots must hold calls or nothing is sent. If setHold throws,
     * the button stays disabled and dimmed.
     */
    public void holdCall() {
        imgHold.setAlpha(0.5f);
        imgHold.setEnabled(false);
        boolean holdFirstSlot = declineOutgoingCall;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                prm = new CallOpParam(true);
                if (holdFirstSlot) {
                    VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).setHold(prm);
                } else {
                    if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null &&
                            VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall) != null) {
                        VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall).setHold(prm);
                    }
                }
                imgHold.setImageResource(R.drawable.ic_call_resume_white);
                txtHold.setText(R.string.incall_hold_on);
                imgHold.setAlpha(1f);
                imgHold.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);
    }

    /**
     * Unlike holdCall, the slot is chosen when the delayed runnable runs, from declineOutgoingCall
     * at that moment. The re-INVITE reuses prm with the UNHOLD flag, and any error finishes the
     * activity.
     */
    public void unHoldCall() {
        imgHold.setAlpha(0.5f);
        imgHold.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                if (prm != null)
                    prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD);

                if (declineOutgoingCall) {
                    VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).reinvite(prm);
                } else {
                    if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null &&
                            VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall) != null) {
                        VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall).reinvite(prm);
                    }
                }
                imgHold.setImageResource(R.drawable.ic_call_hold_white);
                txtHold.setText(R.string.incall_hold_off);
                imgHold.setAlpha(1f);
                imgHold.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }, 1000);
    }

    /**
     * Each tap puts one call on hold and resumes the other with a re-INVITE, both using prm with
     * the UNHOLD flag. The first tap resumes the primary call and sets declineOutgoingCall true;
     * the next resumes the added call and sets it false. The main and held cards swap numbers to
     * match.
     */
    public void swapCall() {
        if (prm == null)
            prm = new CallOpParam(true);
        if (prm != null)
            prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD);

        try {
            if (!callSwapUnHold) {
                callSwapUnHold = true;
                if (prm != null) {
                    VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall).setHold(prm);
                    VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).reinvite(prm);
                }
                declineOutgoingCall = true;
                callerName = Utils.setContactNameWithUnknown(this, callerNumber);
                txtCallerName.setText(callerName);
                txtCallerNumber.setText(callerNumber);
                callerName = Utils.setContactNameWithUnknown(this, transferNumber);
                txtCallerHoldName.setText(callerName);
                txtCallerHoldNumber.setText(transferNumber);
                Utils.setCallProfileImage(callerNumber, imgCallerImage, this);
                Utils.setCallProfileImage(transferNumber, imgCallerHoldImage, this);
            } else {
                callSwapUnHold = false;
                if (prm != null) {
                    VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).setHold(prm);
                    VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall).reinvite(prm);
                }
                declineOutgoingCall = false;
                callerName = Utils.setContactNameWithUnknown(this, transferNumber);
                txtCallerName.setText(callerName);
                txtCallerNumber.setText(transferNumber);
                callerName = Utils.setContactNameWithUnknown(this, callerNumber);
                txtCallerHoldName.setText(callerName);
                txtCallerHoldNumber.setText(callerNumber);
                Utils.setCallProfileImage(transferNumber, imgCallerImage, this);
                Utils.setCallProfileImage(callerNumber, imgCallerHoldImage, this);
            }

            rlSwapCallerHold.setBackgroundResource(R.drawable.aa_dialog_button_rounded_border);
            imgHoldCall.setImageResource(R.drawable.ic_call_resume_white);
            imgHold.setImageResource(R.drawable.ic_call_hold_white);
            txtHold.setText(R.string.incall_hold_off);
            txtCallerHold.setText(R.string.incall_hold_on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key presses in the dialog come back through OnDtmf.
     */
    public void setDTMF() {
        DtmfDialogFragment dlg = DtmfDialogFragment.newInstance();
        dlg.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * While recording, the animated indicator takes the place of the record icon.
     */
    private void recordingConfig() {
        if (recordingClick) {
            lottieCallRecording.setVisibility(View.VISIBLE);
            imgRecording.setVisibility(View.GONE);
        } else {
            lottieCallRecording.setVisibility(View.GONE);
            imgRecording.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decline, accept, hangup and keypad first check for internet and show a toast when there is
     * none; the other buttons act locally or open pickers.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == rlIncomingDecline.getId()) {
            if (isInternetAvailable(this)) {
                try {
                    setDeclineInComingCall();
                } catch (Exception e) {
                    cLogE(TAG, "Exception");
                }
            } else {
                Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (id == rlIncomingAccept.getId()) {
            if (isInternetAvailable(this)) {
                try {
                    setAcceptButtonClick();
                } catch (Exception e) {
                    cLogE(TAG, "Exception");
                }
            } else {
                Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (id == imgHangupCall.getId()) {
            if (isInternetAvailable(this)) {

                Log.d("mergeCalllistOfCalls: ", "listOfCalls.get(" + VoizCallDialerService.numberOfCall + ")");
                Log.d("mergeCalllistOfCalls: ", "listOfCalls.size(" + VoizCallDialerService.listOfCalls.size() + ")");
                Log.d("mergeCalllistOfCalls: ", "-----------------------------------------");

                // With no added call in slot numberOfCall, the hangup has to target the primary
                // call.
                if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall) == null)
                    declineOutgoingCall = true;

                // declineIncomingOutgoingCall sets declineOutgoingCall to true in this branch, so
                // the check that follows also passes: after the added call ends, the primary call
                // goes through the other branch on the same tap.
                if (!declineOutgoingCall) {
                    try {
                        declineIncomingOutgoingCall(VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall).getInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
                if (declineOutgoingCall) {
                    try {
                        declineIncomingOutgoingCall(VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).getInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (id == imgKeypad.getId()) {
            if (isInternetAvailable(this)) {
                setDTMF();
            } else {
                Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (id == imgMute.getId()) {
            // Unlike video mute, this toggles only the microphone and leaves the speakerphone as
            // it is.
            txtMute.setText(R.string.incall_mute);
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
            imgMute.setImageResource(muteClick ? R.drawable.ic_mic_on : R.drawable.ic_mic_off);
            audioManager.setMicrophoneMute(!muteClick);
            muteClick = !muteClick;
        } else if (id == imgRecording.getId()) {
            // Recording needs Constants.isRecordingPurchase, otherwise an information dialog is
            // shown. The first use shows a disclaimer instead of recording, and the file name
            // takes the number shown on screen.
            if (Constants.isRecordingPurchase) {
                if (prefManager.getFirstTimeRecordingScreen()) {
                    CustomDialogCallRecordingDisclaimer();
                } else {
                    if (!recordingClick) {
                        record(txtCallerNumber.getText().toString());
                        recordingClick = true;
                    } else {
                        stopRecord();
                        recordingClick = false;
                    }
                    recordingConfig();
                }
            } else {
                final Dialog dialog = new Dialog(CallActivity.this);
                dialog.setContentView(R.layout.dialog_recording_purchase_disclaimer);
                dialog.setCanceledOnTouchOutside(false);
                Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LinearLayout llPositive = dialog.findViewById(R.id.ll_positive);
                llPositive.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            }
        } else if (id == imgSpeaker.getId()) {
            // Toggles the speakerphone. speakerClick is true while it is on, and
            // disableCallEndedFunction and enableInCallButton read it.
            txtSpeaker.setText(R.string.incall_speaker);
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
            imgSpeaker.setImageResource(speakerClick ? R.drawable.ic_speaker_off : R.drawable.ic_speaker_on);
            audioManager.setSpeakerphoneOn(!speakerClick);
            speakerClick = !speakerClick;
        } else if (id == imgAddCall.getId()) {
            // Before a second number is picked, this opens the contact picker, through the
            // permission screen if contacts cannot be read. After one is picked, the same button
            // merges the calls and resets itself.
            if (!isConferenceCallReadyToJoin) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, ContactPermissionActivity.class);
                    contactListFromConferenceCallLauncher.launch(intent);
                } else {
                    requestConferenceCall();
                }
            } else {
                mergeCall();
                imgAddCall.setImageResource(R.drawable.ic_plus_white);
                txtAddCall.setText(R.string.incall_add_call);
                isConferenceCallReadyToJoin = false;
            }
        } else if (id == imgHold.getId()) {
            // The first tap holds after 100 ms and marks hold as done. Later taps alternate
            // between unhold and hold using holdClick.
            if (!holdClickFirst) {
                new Handler().postDelayed(() -> {
                    holdCall();
                    holdClickFirst = true;
                    holdClick = true;
                }, 100);
            } else {
                if (holdClick) {
                    unHoldCall();
                } else {
                    holdCall();
                }
                holdClick = !holdClick;
            }
        } else if (id == llTransfer.getId()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, ContactPermissionActivity.class);
                contactListFromTransferCallLauncher.launch(intent);
            } else {
                requestTransferCall();
            }
        } else if (id == btnManageConference.getId()) {
            cLogD("myList", String.valueOf(myList.size()));
            // Managing the conference opens only with at least two numbers in myList, which is
            // passed to that screen.
            if (myList.size() >= 2) {
                Intent intent = new Intent(this, ManageConferenceCallActivity.class);
                intent.putExtra("CONFERENCE_CALL_LIST", myList);
                manageConferenceCallLauncher.launch(intent);
            }
        } else if (id == llSwapBtn.getId()) {
            cLogD("myList", String.valueOf(myList.size()));
            swapCall();
        } else if (id == rlHoldCall.getId()) {
            cLogD("myList", String.valueOf(myList.size()));
            swapCall();
        }
    }

    private void requestConferenceCall() {
        Intent intent = new Intent(this, ContactListActivity.class);
        intent.putExtra("screen_coming_from", "REQUEST_CONFERENCE_CALL");
        requestConferenceCallLauncher.launch(intent);
    }

    /**
     * Dials an audio-only call (one audio, no video) as a new pjsua2 call, id -1, on the service
     * account. If makeCall fails, the call object is deleted and nothing is stored. The added call
     * becomes the active one, so declineOutgoingCall is set false.
     */
    public void addConferenceCall(String uri) {
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
        VoizCallDialerService.checkThread();

        llTransfer.setVisibility(View.GONE);
        llSwapBtn.setVisibility(View.VISIBLE);
        imgHold.setImageResource(R.drawable.ic_call_hold_white);
        txtHold.setText(R.string.incall_hold_off);
        isConferenceCallReadyToJoin = true;
        holdClick = true;
        declineOutgoingCall = false;
        CallOpParam prm = new CallOpParam(true);
        try {
            MyCall call = new MyCall(VoizCallDialerService.account, -1);
            CallSetting opt = new CallSetting();
            opt.setAudioCount(1);
            opt.setVideoCount(0);
            prm.setOpt(opt);
            try {
                call.makeCall(uri, prm);
            } catch (Exception e) {
                cLogD("printLog", "addConferenceCall: " + e.getMessage());
                call.delete();
                return;
            }
            // In a running conference each new call takes the next slot and is merged 2 s later.
            // Otherwise it goes into slot numberOfCall next to the primary call, and the add
            // button turns into a merge button.
            if (VoizCallDialerService.isConferenceCallRunning)
                VoizCallDialerService.numberOfCall++;

            cLogD("CallActivity", "numberOfCallCounts: listOfCalls.add(" + VoizCallDialerService.numberOfCall + ")");
            VoizCallDialerService.listOfCalls.set(VoizCallDialerService.numberOfCall, call);
            if (VoizCallDialerService.isConferenceCallRunning)
                new Handler(Looper.getMainLooper()).postDelayed(this::mergeCall, 2000);
            else {
                imgAddCall.setImageResource(R.drawable.ic_call_merge);
                txtAddCall.setText(R.string.incall_merge);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cLogD("printLog", "addConferenceCall: " + e.getMessage());
        }
    }

    /**
     * After 1.5 s, re-INVITEs every live slot with prm, carrying UNHOLD when prm exists, and
     * gathers each call's media 0 as an audio port. After another 1.5 s it cross-connects the
     * ports. The UI then shows a conference: hold disabled, manage button shown, a single combined
     * header.
     */
    public void mergeCall() {
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
        VoizCallDialerService.checkThread();
        if (prm != null)
            prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD);
        Log.d("mergeCall: ", VoizCallDialerService.numberOfCall + "");
        new Handler().postDelayed(() -> {
            audioMediaList = new ArrayList<>();
            try {
                for (int i = VoizCallDialerService.numberOfCall; i >= 0; i--) {
                    if (VoizCallDialerService.listOfCalls.get(i) != null) {
                        VoizCallDialerService.listOfCalls.get(i).reinvite(prm);
                        Media m = VoizCallDialerService.listOfCalls.get(i).getMedia(0);
                        audioMediaList.add(AudioMedia.typecastFromMedia(m));
                        Log.d("audioMediaList: ", i + "");
                    }
                }
                Log.d("audioMediaList: ", "---------------------------------------");
                new Handler().postDelayed(() -> {
                    // Connects each pair once in both directions. With three ports the pairs are
                    // (1,0), (2,0) and (2,1), so every party hears every other; a pair that fails
                    // is skipped.
                    for (int i = 0; i < audioMediaList.size(); i++) {
                        for (int k = 0; i >= k; k++) {
                            if (i != k) {
                                try {
                                    Log.d("startTransmit: ", i + "->" + k);
                                    Log.d("startTransmit: ", k + "->" + i);
                                    audioMediaList.get(i).startTransmit(audioMediaList.get(k));
                                    audioMediaList.get(k).startTransmit(audioMediaList.get(i));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }, 1500);
            } catch (Exception ignored) {
            }

            imgHold.setEnabled(false);
            imgHold.setAlpha(0.5f);
            btnManageConference.setVisibility(View.VISIBLE);
            rlSwapCallerHold.setVisibility(View.GONE);
            llTransfer.setVisibility(View.VISIBLE);
            llSwapBtn.setVisibility(View.GONE);
            // On the first merge the header reads "held name & active name". Later merges keep the
            // conference header that addCallConfig set.
            callerFirstName = txtCallerHoldName.getText().toString();
            if (!VoizCallDialerService.isConferenceCallRunning) {
                txtCallerName.setText(String.format("%s & %s", callerFirstName, txtCallerName.getText().toString()));
                txtCallerNumber.setText(getString(R.string.conference_call));
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_voizcall_profile_round);
            imgCallerImage.setImageBitmap(bitmap);

            isConferenceCallReadyToJoin = false;
            VoizCallDialerService.isConferenceCallRunning = true;
        }, 1500);
    }

    /**
     * Ends one conference member. It finds the first slot in 0..numberOfCall whose remote URI
     * equals the given one, and 1 s later hangs it up with 603 Decline and nulls it. With one
     * number left in myList the single-call view is restored; with more, the count is shown.
     */
    public void declineCurrentCall(CallInfo ci) throws Exception {
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
        VoizCallDialerService.checkThread();
        Constant.isAnswered = false;
        declineOutgoingCall = false;
        getCallDuration(getCallTypeAudioOrVideo(), ci);
        cLogD("CallerHistory", callerNumber + ":::::" + callDuration + ":::::" +
                callType);
        handler_ = null;
        CallOpParam prm;
        prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        int removePosition = -1;
        for (int i = 0; i <= VoizCallDialerService.numberOfCall; i++) {
            if (VoizCallDialerService.listOfCalls.get(i).getInfo().getRemoteUri().equals(ci.getRemoteUri())) {
                removePosition = i;
                cLogD("listOfCalls", VoizCallDialerService.listOfCalls.get(i).getInfo().getRemoteUri() + ":::::" + ci.getRemoteUri());
                cLogD("listOfCalls: removePosition", String.valueOf(removePosition));
                break;
            }
        }
        int finalRemovePosition = removePosition;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                VoizCallDialerService.listOfCalls.get(finalRemovePosition).hangup(prm);
            } catch (Exception ignored) {
            }
            VoizCallDialerService.listOfCalls.set(finalRemovePosition, null);
            if (myList.size() > 0) {
                if (myList.size() == 1) {
                    setCallDataAfterConferenceEnded(myList.get(0));
                } else {
                    txtCallerName.setText(getString(R.string.conference_call));
                    txtCallerNumber.setText(String.format("%s Active Calls", myList.size()));
                }
            }
            checkAllCallsAreNull();
        }, 1000);
    }

    /**
     * The scan covers slots 0..numberOfCall now, but the teardown runs 1 s later: it releases the
     * player, resets audio, broadcasts the refresh and finishes.
     */
    private void checkAllCallsAreNull() {

        boolean isAllNull = true;
        for (int i = 0; i <= VoizCallDialerService.numberOfCall; i++) {
            if (VoizCallDialerService.listOfCalls.get(i) != null) {
                isAllNull = false;
                break;
            }
        }
        Log.d("finalIsAllNull", String.valueOf(isAllNull));
        boolean finalIsAllNull = isAllNull;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (finalIsAllNull) {
                releaseMediaPlayer();
                disableCallEndedFunction();
                callBroadcastRefresh();
                intentMainActivity();
            }
        }, 1000);
    }

    /**
     * Undoes the recording, speakerphone and mute that this screen turned on, so the device audio
     * is not left changed after the call.
     */
    public void disableCallEndedFunction() {
        if (recordingClick)
            stopRecord();
        if (speakerClick) {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
            audioManager.setSpeakerphoneOn(false);
        }
        if (muteClick) {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
            audioManager.setMicrophoneMute(false);
        }
    }

    private void intentMainActivity() {
        finish();
    }

    /**
     * Sends DTMF as a SIP INFO request with a dtmf-relay body. Signal 5 gives
     * "Signal=5\nDuration=160". It goes to the primary slot numberOfCall-1, and errors are only
     * printed.
     */
    @Override
    public void OnDtmf(int keyCode, int signal) {
        CallSendRequestParam prm = new CallSendRequestParam();
        prm.setMethod("INFO");
        SipTxOption tx_option = new SipTxOption();
        tx_option.setContentType(" application/dtmf-relay");
        String body = "Signal=" + signal + "\nDuration=160";
        tx_option.setMsgBody(body);
        prm.setTxOption(tx_option);
        try {
            VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).sendRequest(prm);
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Records each audio stream of the primary call that is active or on remote hold, into
     * "<phone>_<epoch seconds>.wav" in app storage. The call's audio and the microphone both feed
     * the recorder, the microphone also feeds the call, and the call plays to the speaker.
     * Failures are printed or dropped.
     */
    public void record(String phone) {

        try {
            if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
                CallMediaInfoVector callMediaInfoVector = VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).getInfo().getMedia();
                for (int i = 0; i < callMediaInfoVector.size(); i++) {
                    CallMediaInfo mediaInfo = callMediaInfoVector.get(i);
                    if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                        if (mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD) {
                            try {
                                String date = Long.toString(System.currentTimeMillis() / 1000);
                                final String fileName = phone + "_" + date;
                                final String name = fileName + ".wav";
                                writeIntoFile(this, name, name);
                                audioMediaRecorder = new AudioMediaRecorder();
                                AudioMedia audioMedia = VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).getAudioMedia(i);
                                audioMediaRecorder.createRecorder(getApplicationContext().getFilesDir() + File.separator + name);
                                audioMedia.startTransmit(audioMediaRecorder);
                                MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(audioMediaRecorder);
                                MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(audioMedia);
                                audioMedia.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
                            } catch (Exception e) {
                                System.out.println("Failed connecting media ports" + e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates or truncates the file in the app files directory and writes the string's bytes.
     * record then opens the same path with the recorder.
     */
    public void writeIntoFile(Context context, String fileName, String data) throws IOException {
        File path = context.getFilesDir();
        File file = new File(path, fileName);
        file.createNewFile();
        FileOutputStream stream = new FileOutputStream(file, false);
        stream.write(data.getBytes());
        stream.close();
    }


    /**
     * Deleting the recorder stops the recording that record started; the exception thrown when no
     * recorder exists is printed.
     */
    public void stopRecord() {
        try {
            audioMediaRecorder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Turn the screen off while the proximity sensor is covered
        if (event.values[0] < proximitySensor.getMaximumRange()) {
            // The 10-minute timeout frees the lock even if no far reading arrives.
            if (!wakeLock.isHeld())
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        } else {
            wakeLockRelease();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Releases the proximity lock and stops sensor updates while the screen is not in front.
     * onResume registers the listener again.
     */
    @Override
    protected void onPause() {
        wakeLockRelease();
        boolean granted = hasPermission();
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    /**
     * Enters picture-in-picture at a 9:16 portrait ratio, on API 26 and later only.
     */
    public void enterPipMode() {
        Rational ratio = new Rational(9, 16);
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(ratio).build();
            enterPictureInPictureMode(params);
        }
    }

    /**
     * Checks the picture-in-picture app-op for this app on API 29 and later, where 0 is
     * AppOpsManager.MODE_ALLOWED. Older versions return false.
     */
    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        if (Build.VERSION.SDK_INT >= 29 && appOps != null) {
            int status = appOps.unsafeCheckOpNoThrow("android:picture_in_picture", Process.myUid(), getPackageName());
            return status == 0;
        }
        return false;
    }

    /**
     * In picture-in-picture the feature rows are hidden, the hangup button and caller image shrink
     * to the 50 dimensions, the text gets smaller, and a receiver is registered for the action
     * that createPipAction's button sends. Leaving restores the full sizes and unregisters that
     * receiver.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (isInPictureInPictureMode) {

            llCallFeature1.setVisibility(View.GONE);
            llCallFeature2.setVisibility(View.GONE);
            llCallFeature3.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.callingbutton_50),(int) getResources().getDimension(R.dimen.callingbutton_50));
            params.gravity = Gravity.CENTER;
            imgHangupCall.setLayoutParams(params);

            LinearLayout.LayoutParams imgparam = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.image_dimension_50dp),(int) getResources().getDimension(R.dimen.image_dimension_50dp));
            imgparam.gravity = Gravity.CENTER;
            imgCallerImage.setLayoutParams(imgparam);
            txtCallerName.setTextSize(20);
            txtCallerNumber.setTextSize(16);
           Log.d("isInPictureInPictureMode","true");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.prirara.voizcall.CALL_INFO");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Toast.makeText(context, "Favorite Home Movie Clips", Toast.LENGTH_LONG).show();
                }
            };

            registerReceiver(receiver, intentFilter);

            createPipAction();

        }
        else{
            Log.d("isInPictureInPictureMode","false");
            llCallFeature1.setVisibility(View.VISIBLE);
            llCallFeature2.setVisibility(View.VISIBLE);
            llCallFeature3.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.callingbutton),(int) getResources().getDimension(R.dimen.callingbutton));
            params.gravity = Gravity.CENTER;
            imgHangupCall.setLayoutParams(params);

            LinearLayout.LayoutParams imgparam = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.image_dimension_70dp),(int) getResources().getDimension(R.dimen.image_dimension_70dp));
            imgparam.gravity = Gravity.CENTER;
            imgCallerImage.setLayoutParams(imgparam);
            txtCallerName.setTextSize(22);
            txtCallerNumber.setTextSize(18);
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        }
    }
    /**
     * Builds one PiP button whose immutable PendingIntent, request code 101, broadcasts the
     * CALL_INFO action to the receiver registered on entry. It is set only on API 26 and later.
     */
    private void createPipAction() {
        ArrayList<RemoteAction> remoteActions = new ArrayList<RemoteAction>();

        Intent intent= new Intent("com.prirara.voizcall.CALL_INFO");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,101,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= 26) {
            final Icon icon = Icon.createWithResource(CallActivity.this, R.drawable.ic_voizcall_profile_round);
            RemoteAction remoteAction = new RemoteAction(icon,"Info","Video Info",pendingIntent);
            remoteActions.add(remoteAction);
            final PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
            setPictureInPictureParams(builder.setActions(remoteActions).build());
        }
    }

    /**
     * Runs after the screen closes.
     */
    @Override
    protected void onDestroy() {

        // Clears the static handler and preview flag, cancels the timers, turns the speaker off and
        // resets isDataInserted.
        handler_ = null;
        previewHandler.videoPreviewActive = false;
        if (callTimer != null)
            callTimer.cancel();
        if (surfaceTimer != null)
            surfaceTimer.cancel();

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
        audioManager.setSpeakerphoneOn(false);
        // Releasing the wake lock here keeps a proximity hold from outliving the activity.
        releaseMediaPlayer();
        Constant.isDataInserted = false;
        wakeLockRelease();
        super.onDestroy();
    }

    /**
     * Stops, resets and releases only while playing. The field becomes null in both cases, so
     * later calls do nothing.
     */
    private void releaseMediaPlayer(){
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                    player.reset();
                    player.release();
                }
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the remote call's video window to a new Surface on the given texture. It returns early
     * when the primary slot is empty or the call has no preview, and a missing video window is
     * only logged.
     */
    private void updateVideoWindow(SurfaceTexture texture) {
        if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) == null ) return;
        MyCall call = VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1);
        if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).vidWin == null){
            cLogD("vidWin", "listOfCalls.get(numberOfCall).vidWin = null");
        }
        if(call.vidPrev == null) return;
        try {
            VideoWindowHandle vidHandle = new VideoWindowHandle();
            surface = new Surface(texture);
            vidHandle.getHandle().setWindow(surface);
            call.vidWin.setWindow(vidHandle);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Checks isHeld first, so calling this with no lock held does nothing.
     */
    private void wakeLockRelease() {
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Video counterpart of setAcceptButtonClick: it stops the ringing cues, shows the local
     * preview card, asks for missing permissions with code 115 and answers 2 s later.
     */
    public void acceptVideoCall() {
        stopVibrate();
        stopRippleAnim();

        cardViewSurfacePreviewCapture.setVisibility(View.VISIBLE);

        surfaceIncomingVideo = findViewById(R.id.surface_incoming_video);

        lottieIncomingCall.setVisibility(View.GONE);
        if (!checkAppPermissions())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 115);
        pjsipOKAnswer();
    }

    /**
     * Hangs up the primary call with 603 Decline after writing its history row, then broadcasts
     * the refresh and finishes. With no primary call nothing happens.
     */
    public void hangupCall() throws Exception {
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
        VoizCallDialerService.checkThread();
        handler_ = null;
        if (VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1) != null) {
            CallOpParam prm;
            prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            getCallDuration(getCallTypeAudioOrVideo(), VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).getInfo());
            VoizCallDialerService.listOfCalls.get(VoizCallDialerService.numberOfCall - 1).hangup(prm);
            callBroadcastRefresh();
            intentMainActivity();
        }
    }

    /**
     * Refreshes the local preview and the remote window, then sizes the remote view to the full
     * display and applies the rotation matrix for those pixel dimensions.
     */
    public void showPreview() throws Exception {
        if (previewHandler.surfacePreview != null)
            previewHandler.updateVideoPreview(previewHandler.surfacePreview);
        if (surfaceTexture != null)
            updateVideoWindow(surfaceTexture);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceIncomingVideo.getLayoutParams();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        setupMatrixIncomingVideo(params.width,params.height);
        surfaceIncomingVideo.setLayoutParams(params);

    }

    /**
     * Switches the local preview between full display size and a fixed 176 by 144 pixels,
     * animating the bounds change within relative_main.
     */
    private void animatePreviewScreen() {
        ViewGroup.LayoutParams params;
        FrameLayout rootLayout = findViewById(R.id.relative_main);
        if (isCollapsed) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            params = surfacePreviewCapture.getLayoutParams();
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
            TransitionManager.beginDelayedTransition(rootLayout, new TransitionSet().addTransition(new ChangeBounds()));
            surfacePreviewCapture.setLayoutParams(params);
            isCollapsed = false;
        } else {
            TransitionManager.beginDelayedTransition(rootLayout, new TransitionSet().addTransition(new ChangeBounds()));
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) surfacePreviewCapture.getLayoutParams();
            params1.width = 176;
            params1.height = 144;
            surfacePreviewCapture.setLayoutParams(params1);
            isCollapsed = true;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        cLogD("onSurfaceTexture", "onSurfaceTextureAvailable");
        // For single-video calls the first setup runs after 3 s and turns the speaker on. A Timer
        // then repeats the setup every 10 s, starting at once, in place of an earlier one, until
        // onDestroy. The new thread only creates the Timer; ticks run on the Timer's thread and
        // are posted to the UI thread.
        if (videoCount == 1) {
            new Handler().postDelayed(() -> {
                try {
                    onSurfaceTextureConfig(surface);
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    }
                    audioManager.setSpeakerphoneOn(true);
                } catch (Exception e) {
                    cLogE(TAG, "Exception");
                }
            }, 3000);
            new Thread(() -> {
                if (surfaceTimer != null)
                    surfaceTimer.cancel();
                surfaceTimer = new Timer();
                surfaceTimer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        runOnUiThread(() -> {
                            try {
                                onSurfaceTextureConfig(surface);
                            } catch (Exception e) {
                                cLogE(TAG, "Exception");
                            }
                        });
                    }
                }, 0, 10000);
            }).start();
        }
    }

    /**
     * A size change repeats the video setup after 3 s, for single-video calls only.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (videoCount == 1) {
            cLogD("onSurfaceTexture", "onSurfaceTextureSizeChanged");
            new Handler().postDelayed(() -> {
                try {
                    onSurfaceTextureConfig(surface);
                } catch (Exception e) {
                    cLogE(TAG, "Exception");
                }
            }, 3000);
        }
    }

    /**
     * Shows both video views and adds a one-shot layout listener that removes itself, measures the
     * preview and applies its matrix. It then runs showPreview and keeps the first Surface and
     * texture it sees. Later calls reuse that stored texture in showPreview.
     */
    public void onSurfaceTextureConfig(SurfaceTexture texture) throws Exception {
        if (videoCount == 1) {
            surfacePreviewCapture.setVisibility(View.VISIBLE);
            surfaceIncomingVideo.setVisibility(View.VISIBLE);
            FrameLayout rootLayout = findViewById(R.id.relative_main);
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    surfacePreviewCaptureWidth = surfacePreviewCapture.getMeasuredWidth();
                    surfacePreviewCaptureHeight = surfacePreviewCapture.getMeasuredHeight();
                    setupMatrixPreviewVideo(surfacePreviewCaptureWidth,surfacePreviewCaptureHeight);
                }
            });
            showPreview();
            if (surface == null) {
                surface = new Surface(texture);
            }
            if (surfaceTexture == null)
                surfaceTexture = texture;
        }
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself. The Surface created for
     * the remote window is released here, and onSurfaceTextureConfig makes a new one if setup runs
     * again.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (videoCount == 1) {
            cLogD("onSurfaceTexture", "onSurfaceTextureDestroyed");
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The view's current on-screen size is used as the target, and the size passed in as the video
     * source.
     */
    private void setupMatrixIncomingVideo(int width, int height) {
        int previewWidth = surfaceIncomingVideo.getWidth();
        int previewHeight = surfaceIncomingVideo.getHeight();
        surfaceIncomingVideo.setTransform(matrixConfiguration(width, height, previewWidth, previewHeight));
    }

    private void setupMatrixPreviewVideo(int width, int height) {
        int previewWidth = surfacePreviewCapture.getWidth();
        int previewHeight = surfacePreviewCapture.getHeight();
        surfacePreviewCapture.setTransform(matrixConfiguration(width, height, previewWidth, previewHeight));
    }

    /**
     * The set methods replace the whole matrix, so the first rotation only shapes the rects. For a
     * 640x480 source and a 1080x1920 view, the rotated source is (80,-80,560,560); the swapped
     * 1920x1080 view fits into it at scale 0.25, giving (80,105,560,375). The final matrix fills
     * that rect from the source, then rotates -90 degrees about the source center at (320,240).
     */
    private Matrix matrixConfiguration(int width, int height, int previewWidth, int previewHeight) {
        Matrix matrix = new Matrix();
        final RectF viewRect = new RectF(0, 0, previewHeight, previewWidth);
        final RectF rectVideo = new RectF(0, 0, width, height);
        final RectF rectSrc = new RectF(rectVideo);
        Log.d(TAG, "Matrix: " + width + "x" + height);
        Log.d(TAG, "Matrix: " + previewWidth + "x" + previewHeight);
        matrix.postRotate(-90, rectSrc.centerX(), rectSrc.centerY());
        matrix.mapRect(rectVideo);
        matrix.setRectToRect(viewRect, rectVideo, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(viewRect);
        matrix.setRectToRect(rectSrc, viewRect, Matrix.ScaleToFit.FILL);
        matrix.postRotate(-90, rectSrc.centerX(), rectSrc.centerY());

        return matrix;
    }



    /**
     * Accepting clears the first-time flag, so later record taps start or stop recording directly.
     * It also changes the label and starts recording now; declining just closes the dialog.
     */
    public void CustomDialogCallRecordingDisclaimer() {
        final Dialog dialog = new Dialog(CallActivity.this);
        dialog.setContentView(R.layout.aa_global_dialog);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LinearLayout llPositive = dialog.findViewById(R.id.ll_positive);
        final LinearLayout llNegative = dialog.findViewById(R.id.ll_negative);
        llPositive.setOnClickListener(view1 -> {
            dialog.dismiss();
            prefManager.setFirstTimeRecordingScreen(false);
            txtRecording.setText(R.string.txt_in_call_recording);
            recordingClick = true;
            recordingConfig();
            record(txtCallerNumber.getText().toString());
        });
        llNegative.setOnClickListener(view12 -> dialog.dismiss());
        dialog.show();
    }


}
