/*
 * Sells two one-time in-app products, call recording and video call, through Google Play Billing,
 * and greys out each button once its product is owned. onCreateView binds the views and starts the
 * billing connection and the shine animation. It also wires each purchase button to openIABDialog,
 * storing the chosen product id in productID. On connection, owned purchases are queried and
 * passed to recordingPurchase or videoPurchase. New purchases arrive at purchasesUpdatedListener,
 * are acknowledged in handlePurchase, and are routed by the productID of the last tapped button.
 */
package com.prirara.voizcall.app.java.iap.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.textview.MaterialTextView;
import com.google.common.collect.ImmutableList;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTextViewBold;
import com.prirara.voizcall.app.java.utility.utils.CheckNetwork;
import com.prirara.voizcall.app.java.utility.utils.Constants;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Context is cached in a field instead of using getContext() in most places, so every delayed or
 * asynchronous callback checks that field for null before touching resources.
 */
public class PurchasePlanFragment extends Fragment {

    private static final String TAG = "PurchasePlanFragment";
    private View viewShineVideoCall, viewShineCallRecording;
    private MaterialTextView txtVideoCallPurchase, txtCallRecordingPurchase;
    /**
     * Created anew on every onCreateView and shared by the restore query, openIABDialog and
     * handlePurchase. It stays null if startBillingClient ran with no context, which is why
     * openIABDialog checks it.
     */
    private BillingClient billingClient;
    /**
     * Set by the constructor and again by onAttach, then cleared in onDetach. Callbacks that run
     * after detach see null and skip their work.
     */
    private Context context;
    private CustomTextViewBold txtRecordingCallRate, txtVideoCallRate;

    public PurchasePlanFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing here makes posted Handler runnables and billing callbacks that fire after
        // detach skip the work that needs a context.
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_plan, container, false);
        viewShineVideoCall = view.findViewById(R.id.view_shine_video_call);
        viewShineCallRecording = view.findViewById(R.id.view_shine_call_recording);
        txtVideoCallPurchase = view.findViewById(R.id.txt_video_call_purchase);
        txtCallRecordingPurchase = view.findViewById(R.id.txt_call_recording_purchase);
        txtVideoCallRate = view.findViewById(R.id.txt_video_call_rate);
        txtRecordingCallRate = view.findViewById(R.id.txt_recording_call_rate);
        // Runs before the click listeners exist, so owned purchases can be restored while the
        // buttons are still being wired. It needs context to be non-null at this point.
        startBillingClient();
        // Reads the Constants purchase flags, so a product already marked purchased earlier in the
        // process gets no shine on its view.
        shineAnimation();
        txtRecordingCallRate.setVisibility(View.VISIBLE);
        txtCallRecordingPurchase.setOnClickListener(v -> {
            if (context != null) {
                if (CheckNetwork.isInternetAvailable(context)) {
                    // Kept in a field because handlePurchase later decides which UI to unlock from
                    // it. The last button tapped before the purchase result wins.
                    productID = "purchase_recording";
                    openIABDialog(productID);
                } else {
                    Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        txtVideoCallRate.setVisibility(View.VISIBLE);
        txtVideoCallPurchase.setOnClickListener(v -> {
            if (context != null) {
                if (CheckNetwork.isInternetAvailable(context)) {
                    productID = "purchase_video_call";
                    openIABDialog(productID);
                } else {
                    Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shows "Purchase Failed" only for a RESULT_OK intent whose isPaymentSuccessful extra is
        // false. A missing extra defaults to false, so a RESULT_OK intent without it also shows
        // the toast.
        registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            boolean isPaymentSuccessful = data.getBooleanExtra("isPaymentSuccessful", false);
                            if (!isPaymentSuccessful) {
                                if (context != null) {
                                    Toast.makeText(context, "Purchase Failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
        return view;
    }


    /**
     * Pending purchases are enabled, so purchases may arrive in the PENDING state. Both the
     * restore loop and handlePurchase act only on the PURCHASED state.
     */
    private void startBillingClient() {
        if (context != null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                        // Restores ownership on every connection, so a reinstalled or restarted
                        // app greys out products the user already bought without a new purchase.
                        billingClient.queryPurchasesAsync(params, (billingResult1, list) -> {
                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    Log.d("billingResult1: getOriginalJson : ", list.get(i).getOriginalJson());
                                    // Pending or unspecified purchases are skipped, so nothing
                                    // unlocks until payment completes.
                                    if (list.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                        continue;
                                    }
                                    try {
                                        // The product id is read from the purchase JSON. A missing
                                        // or null productId leaves the empty string, which matches
                                        // neither branch, and JSON errors are swallowed.
                                        JSONObject obj = new JSONObject(list.get(i).getOriginalJson());
                                        String product_ID = "";
                                        if (!obj.isNull("productId")) {
                                            product_ID = obj.getString("productId");
                                        }
                                        if (product_ID.equals("purchase_recording")) {
                                            recordingPurchase();
                                        } else if (product_ID.equals("purchase_video_call")) {
                                            videoPurchase();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                    }
                }

                // Left empty, so after a disconnect the client is kept as it is and later calls
                // still go through it.
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }

    }

    /**
     * Posts to the main looper so the view changes run on the UI thread whatever thread calls
     * this. The one-second delay also applies when restoring on startup.
     */
    private void videoPurchase() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            // Set before the context check, unlike recordingPurchase. It also stops
            // shineAnimation's end listener from restarting the video shine.
            Constants.isVideoPurchase = true;
            txtVideoCallRate.setVisibility(View.GONE);
            if (context != null) {
                txtVideoCallPurchase.setText(context.getString(R.string.already_purchased));
            }
            txtVideoCallPurchase.setAlpha(0.5f);
            txtVideoCallPurchase.setEnabled(false);
            if (viewShineVideoCall != null) {
                // clearAnimation stops the running cycle; the flag set above keeps onAnimationEnd
                // from starting the next one.
                viewShineVideoCall.clearAnimation();
            }
        }, 1000);

    }

    /**
     * Shows "Purchased" whatever the response code is, and only logs the code and debug message.
     * It uses getContext() rather than the cached field.
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
        String debugMessage = billingResult.getDebugMessage();
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "AcknowledgePurchaseResponseListener: getResponseCode: " + responseCode);
        Log.d(TAG, "AcknowledgePurchaseResponseListener: getDebugMessage: " + debugMessage);
        if (getContext() != null) {
            Toast.makeText(getContext(), "Purchased", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Becomes true only when a queried purchase reports auto-renewing, and is never reset. Once
     * true, openIABDialog's product details callback no longer launches the billing flow.
     */
    private boolean isPlanPurchased = false;
    /**
     * accountId holds the last decrypted account identifier and keeps its earlier value when
     * decryption fails. productID starts empty until a button is tapped.
     */
    private String accountId = "", productID = "";

    /**
     * On OK with a non-null list, every purchase goes to handlePurchase. User cancellation and
     * errors are only logged with their response code.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            Log.d(TAG, "BillingClient: " + billingResult.getResponseCode());
        }
    };

    /**
     * The parameter holds a product id, not a type. Two asynchronous requests start back to back
     * with independent callbacks. So an isPlanPurchased change made by the second query is not
     * guaranteed to be seen by the first on the same tap.
     */
    private void openIABDialog(String productType) {
        if (billingClient != null) {
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productType)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult1, productDetailsList) -> {
                        // Reads the flag as it stands when product details arrive. It is set only
                        // by the purchase query below or by an earlier tap.
                        if (!isPlanPurchased) {
                            if (getActivity() != null) {
                                // An unknown product id gives an empty list, so the tap silently
                                // does nothing.
                                if (productDetailsList.size() > 0) {
                                    ProductDetails productDetails = productDetailsList.get(0);
                                    // Only products with a one-time offer start a flow; anything
                                    // else returns here with no feedback.
                                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                ImmutableList.of(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(productDetails)
                                                                .build()
                                                );

                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .build();

                                        // Only whether the flow launched is returned here. The
                                        // purchase outcome is delivered later to
                                        // purchasesUpdatedListener.
                                        BillingResult billingResult = billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                                        Log.d(TAG, "billingResult1: " + billingResult.getResponseCode());
                                    }

                                }
                            }
                        }
                    }
            );
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            // Re-queries owned in-app purchases on each tap, to log their details and update
            // accountId and isPlanPurchased.
            billingClient.queryPurchasesAsync(params,
                    (billingResult1, list) -> {
                        if (context != null) {
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    Log.d(TAG, "onQueryPurchasesResponse: getPurchaseToken: " + list.get(i).getPurchaseToken());
                                    Log.d(TAG, "onQueryPurchasesResponse: getPurchaseState: " + list.get(i).getPurchaseState());
                                    Log.d(TAG, "onQueryPurchasesResponse: getPurchaseTime: " + list.get(i).getPurchaseTime());
                                    Log.d(TAG, "onQueryPurchasesResponse: getOrderId: " + list.get(i).getOrderId());
                                    Log.d(TAG, "onQueryPurchasesResponse: getDeveloperPayload: " + list.get(i).getDeveloperPayload());
                                    Log.d(TAG, "onQueryPurchasesResponse: getOriginalJson: " + list.get(i).getOriginalJson());
                                    Log.d(TAG, "onQueryPurchasesResponse: getSignature: " + list.get(i).getSignature());
                                    // Account identifiers may be absent when no account id was set
                                    // at purchase time, so every step checks for null.
                                    AccountIdentifiers accountIdentifiers = list.get(i).getAccountIdentifiers();
                                    if (accountIdentifiers != null) {
                                        String obfuscatedProfileIds = accountIdentifiers.getObfuscatedAccountId();
                                        if (obfuscatedProfileIds != null) {
                                            // The stored string is treated as Base64 text, so its
                                            // bytes are Base64-decoded before decryption.
                                            byte[] accountID = obfuscatedProfileIds.getBytes(StandardCharsets.UTF_8);
                                            try {
                                                if (context != null) {
                                                    // AES/CBC/PKCS5Padding with key and IV taken as
                                                    // UTF-8 bytes of string resources. init throws
                                                    // unless the key is 16, 24 or 32 bytes and the IV is
                                                    // 16 bytes. Any failure is printed and accountId
                                                    // keeps its earlier value.
                                                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                                                    SecretKeySpec secretKeySpec = new SecretKeySpec(context.getString(R.string.abc_key).getBytes(StandardCharsets.UTF_8), "AES");
                                                    IvParameterSpec ivParameterSpec = new IvParameterSpec(context.getString(R.string.xyz_iv).getBytes(StandardCharsets.UTF_8));
                                                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
                                                    byte[] bytes = cipher.doFinal(Base64.decode(accountID, Base64.DEFAULT));
                                                    // Decoded with the platform default charset, which
                                                    // is UTF-8 on Android.
                                                    accountId = new String(bytes);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Log.d(TAG, "onQueryPurchasesResponse: getObfuscatedAccountId: " + accountId);
                                        }
                                    }
                                    // Any auto-renewing entry flips isPlanPurchased. From then on,
                                    // taps on either button stop launching the billing flow.
                                    if (list.get(i).isAutoRenewing()) {
                                        isPlanPurchased = true;
                                        Log.d(TAG, "onQueryPurchasesResponse: Already Subscribed");
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Acts only on purchases that are PURCHASED and not yet acknowledged. Redelivered, already
     * acknowledged purchases are restored by the query in startBillingClient instead.
     * Acknowledgement is asynchronous, and the UI update below does not wait for its result.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                Log.d(TAG, "handlePurchase: getPurchaseToken : " + purchase.getPurchaseToken());
                // The 100 ms post is followed by the one-second post inside videoPurchase or
                // recordingPurchase, so the buttons change about 1.1 s after delivery.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    String orderId = purchase.getOrderId();
                    long purchaseTime = purchase.getPurchaseTime();
                    int purchaseState = purchase.getPurchaseState();
                    String purchaseToken = purchase.getPurchaseToken();
                    boolean autoRenewing = purchase.isAutoRenewing();
                    boolean acknowledged = purchase.isAcknowledged();
                    // The map is built and logged only; nothing else reads it.
                    Map<String, String> submitInAppPurchaseParams = new HashMap<>();
                    submitInAppPurchaseParams.put("orderId", orderId);
                    submitInAppPurchaseParams.put("purchaseTime", String.valueOf(purchaseTime));
                    submitInAppPurchaseParams.put("purchaseState", String.valueOf(purchaseState));
                    submitInAppPurchaseParams.put("purchaseToken", purchaseToken);
                    submitInAppPurchaseParams.put("autoRenewing", String.valueOf(autoRenewing));
                    submitInAppPurchaseParams.put("acknowledged", String.valueOf(acknowledged));
                    Log.d("submitInAppPurchaseParams", submitInAppPurchaseParams.toString());
                    // Routes by the tapped button, not by the purchase's own product. If productID
                    // is still empty, for example for a purchase delivered before any tap, the
                    // else branch unlocks recording.
                    if (productID.equals("purchase_video_call")) {
                        videoPurchase();
                    } else {
                        recordingPurchase();
                    }
                }, 100);
            }
        }
    }


    /**
     * The whole update, including the Constants flag, is skipped when the context is gone. Here it
     * differs from videoPurchase, which sets its flag first.
     */
    private void recordingPurchase() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (context != null) {
                Constants.isRecordingPurchase = true;
                txtRecordingCallRate.setVisibility(View.GONE);
                txtCallRecordingPurchase.setText(context.getString(R.string.already_purchased));
                txtCallRecordingPurchase.setAlpha(0.5f);
                txtCallRecordingPurchase.setEnabled(false);
                if (viewShineCallRecording != null) {
                    viewShineCallRecording.clearAnimation();
                }
                // The implicit broadcast tells other receivers that the recording purchase state
                // changed. Nothing in this fragment listens for it.
                Intent intent = new Intent();
                intent.setAction("com.prirara.voizcallrecording.purchase.refresh");
                if (context != null) {
                    context.sendBroadcast(intent);
                }
            }
        }, 1000);
    }

    /**
     * One Animation instance is shared by both views. The listener restarts it on end for each
     * view whose purchase flag is still false, so the shine loops until that product is bought.
     */
    private void shineAnimation() {
        if (context != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_right);
            if (!Constants.isRecordingPurchase) {
                viewShineCallRecording.startAnimation(animation);
            }
            if (!Constants.isVideoPurchase) {
                viewShineVideoCall.startAnimation(animation);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Flags are re-read on every end, so a purchase recorded mid-cycle stops that
                    // view's shine after the current pass.
                    if (!Constants.isRecordingPurchase) {
                        viewShineCallRecording.startAnimation(animation);
                    }
                    if (!Constants.isVideoPurchase) {
                        viewShineVideoCall.startAnimation(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
