/*
 * Shows the settings screen: the user's name, a formatted account number, a list of account
 * options and three social-link icons. onCreateView reads the name and number from PrefManager,
 * opens the DBManager and fills the RecyclerView through AccountSettingAdapter, which is given
 * this fragment. LogoutVoizCallDialog asks for confirmation, then clears login state, deregisters
 * the dialer account, deletes call history, reports a Mixpanel event and restarts at the login
 * screen. The context field is set in onAttach and cleared in onDetach, so methods that use it
 * only work while the fragment is attached.
 */
package com.prirara.voizcall.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextMedium;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTextViewBold;
import com.prirara.voizcall.app.java.utility.model.AccountSettingModel;
import com.prirara.voizcall.app.java.utility.utils.BackPressImpl;
import com.prirara.voizcall.app.java.utility.utils.Constant;
import com.prirara.voizcall.app.java.utility.utils.OnBackPressListener;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.ui.activitites.LoginMainActivity;
import com.prirara.voizcall.ui.adapters.AccountSettingAdapter;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements OnBackPressListener, View.OnClickListener {

    /**
     * Set in onAttach and nulled in onDetach; createJSNForMixpanel checks it for null before using
     * it.
     */
    private Context context;
    private PrefManager prf;
    /**
     * Country code found by setUserPhoneNumber and kept between calls; it is only overwritten when
     * a prefix matches.
     */
    private String code;
    private DBManager dbManager;
    private RecyclerView rvAccount;

    /**
     * The three arrays are parallel: index i of each gives one row's label, action key and icon,
     * so they must stay in the same order, and setAccountSettingView reads the other two up to the
     * length of this one.
     */
    private final String[] accountSetting = {"My Account", "Blocked Contacts", "Power Management", "Logout"};
    private final String[] accountSettingClick = {"MyAccount", "BlockCallList", "PowerManagement", "Logout"};

    private final int[] accountSettingImage = {R.drawable.ic_account_setting, R.drawable.ic_block,
            R.drawable.ic_power_management, R.drawable.ic_logout};

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        rvAccount = view.findViewById(R.id.rv_account_setting);
        prf = new PrefManager(context);
        dbManager = new DBManager(context);
        // Opened here because the logout confirmation later calls deleteCallHistory on this same
        // instance.
        dbManager.open();

        CustomTextViewBold txtUserName = view.findViewById(R.id.txt_profile_user_name);
        CustomTextViewBold txtUserMobile = view.findViewById(R.id.txt_user_mobile);
        ImageView imgFacebook = view.findViewById(R.id.img_connect_facebook);
        ImageView imgTwitter = view.findViewById(R.id.img_connect_twitter);
        ImageView imgInstagram = view.findViewById(R.id.img_connect_instagram);

        txtUserName.setText(prf.getSignupUserName());

        /* Show the user account number formatted as +code (XXX) XXX XXXX */
        setUser(txtUserMobile);

        setAccountSettingView();

        imgTwitter.setOnClickListener(this);
        imgFacebook.setOnClickListener(this);
        imgInstagram.setOnClickListener(this);

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Delegates to BackPressImpl wrapped around this fragment and returns its answer
        // unchanged.
        BackPressImpl onBackPressed = new BackPressImpl(this);
        return onBackPressed.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Each icon opens the site's home page with ACTION_VIEW, so whichever installed app or
        // browser handles the link receives it.
        switch (view.getId()) {
            case R.id.img_connect_facebook:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
                startActivity(intent);
                break;

            case R.id.img_connect_twitter:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"));
                startActivity(intent);
                break;

            case R.id.img_connect_instagram:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/"));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    public void setUser(TextView txtNumber) {
        String user = prf.getKEYAccountNumber();
        // Removing "+" first lets a stored "+15551234567" pass the digits-only test; any other
        // character, such as letters, sends the raw value to the view unformatted.
        user = user.replace("+", "");
        if (user.matches("[0-9]+")) {
            setUserPhoneNumber(txtNumber, user);
        } else {
            txtNumber.setText(user);
        }
    }

    /**
     * Splits a country code off the front of the digits and groups the rest as (XXX) XXX XXXX. For
     * 919876543210, with "9" absent from the list and "91" present, the one-digit prefix fails,
     * "91" matches, and the result is "+91 (987) 654 3210".
     */
    public void setUserPhoneNumber(TextView txtNumber, String mobile) {

        String[] arrayCountryCode = getResources().getStringArray(R.array.countrylist_code);
        mobile = mobile.replaceAll("\\D", "");

        // Look for a country code of one to three leading digits
        for (int i = 0; i < Math.min(3, mobile.length()); i++) {
            boolean isFind = false;
            if (!mobile.equals("")) {
                String prefix = (mobile.substring(0, (i + 1)));
                for (String countryCode : arrayCountryCode) {
                    if (countryCode.equalsIgnoreCase(prefix)) {
                        isFind = true;
                        code = countryCode;
                        mobile = mobile.substring((i + 1));
                        break;
                    }
                }
            }
            if (isFind) {
                break;
            }
        }
        // The pattern needs at least seven digits; a shorter remainder matches nothing and is left
        // as is, and an eighth or later digit ends up in the last group.
        String resString = mobile.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2 $3");
        resString = "+" + code + " " + resString;
        txtNumber.setText(resString);
    }

    public void setAccountSettingView() {
        // Builds one model per index from the three parallel arrays.
        ArrayList<AccountSettingModel> listAccount = new ArrayList<>();
        for (int i = 0; i < accountSetting.length; i++) {
            listAccount.add(new AccountSettingModel(accountSetting[i], accountSettingClick[i], accountSettingImage[i]));
        }
        rvAccount.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Disabling nested scrolling and focus lets the list move with its scrolling parent
        // instead of scrolling or taking focus on its own.
        rvAccount.setNestedScrollingEnabled(false);
        rvAccount.setFocusable(false);
        AccountSettingAdapter adapter = new AccountSettingAdapter(getActivity(), this, listAccount);
        rvAccount.setAdapter(adapter);
    }

    /**
     * Reuses the call-history confirmation layout; its title and description are replaced with
     * logout text, and its yes and no areas act as confirm and cancel.
     */
    public void LogoutVoizCallDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_for_call_history_record);
        // Touching outside the dialog does not close it, so only the two buttons end it.
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        CustomMaterialTextMedium txtDeleteAll = dialog.findViewById(R.id.txt_dialog_title);
        CustomMaterialTextLight txtYouWant = dialog.findViewById(R.id.txt_dailog_description);

        LinearLayout linearLayoutDeleteYes = dialog.findViewById(R.id.ll_all_delete_yes);
        LinearLayout linearLayoutDeleteNo = dialog.findViewById(R.id.ll_all_delete_no);

        txtDeleteAll.setText(getString(R.string.do_you_want_to_logout_account));
        txtYouWant.setText(String.format("Log in as: %s\t(%s)", prf.getSignupUserName(), prf.getKEYAccountNumber()));

        linearLayoutDeleteYes.setOnClickListener(v -> {
            dialog.dismiss();

            // The stored login flags and credentials are cleared before deregistering, so the user
            // is logged out locally even if the next call throws.
            prf.setLogout(true);
            prf.setLoggedIn(false);
            prf.setRegistrationCredential("", "", "");
            try {
                // Any exception here is logged and ignored so the rest of the logout still runs.
                VoizCallDialerService.account.setRegistration(false);
            } catch (Exception e) {
                Log.e("Exception", "Exception");
            }
            dbManager.deleteCallHistory();

            try {
                // The Mixpanel event reads the name and number from PrefManager after the
                // credentials above were cleared; a JSON failure skips only the event.
                createJSNForMixpanel(prf.getSignupUserName(), prf.getKEYAccountNumber());
            } catch (JSONException e) {
                // Do Nothing...
            }

            Toast.makeText(context, "Logout successfully", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(context, LoginMainActivity.class);
            // NEW_TASK combined with CLEAR_TASK starts the login screen in a fresh task, dropping
            // every earlier activity so Back cannot return to the logged-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        linearLayoutDeleteNo.setOnClickListener(v -> dialog.dismiss());

        dialog.show();

    }

    private void createJSNForMixpanel(String name, String number) throws JSONException {
        if (context == null) return;
        // Gets the Mixpanel instance for the project token and sends a "logoutData" event with the
        // user's name and account number.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Constant.MIX_PANEL_PROJECT_TOKEN, true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("signupUserName", name);
        jsonObject.put("keyAccountNumber", number);
        mixpanel.track("logoutData", jsonObject);
    }
}
