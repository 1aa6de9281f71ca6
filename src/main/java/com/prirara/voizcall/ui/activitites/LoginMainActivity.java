/*
 * Checks the sign-in form and turns it into a SIP account, then hands over to the dialer service
 * and the main screen. The country reaches setCountry in one of two ways: from the device locale
 * when the screen is created, or from the country list screen through countryLauncher. setCountry
 * keeps countryCode and both labels in step. login stops at the first empty field and shows a
 * snackbar for it. Otherwise it writes the account to PrefManager, sets the static host and port,
 * starts the service and finishes.
 */
package com.prirara.voizcall.ui.activitites;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;
import com.prirara.voizcall.app.java.utility.utils.Constant;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;

import java.util.Arrays;
import java.util.Locale;

/**
 * Sign-in: the user's name, country, mobile number and SIP password. The SIP account is the
 * country code and the mobile number, at the SIP server that the app's settings name. On success
 * the account is stored, the dialer service registers it and the main screen opens.
 */
public class LoginMainActivity extends AppCompatActivity {
    private View layoutMain;
    private EditText etName, etMobile, etPassword;
    private TextView txtCountryCode, txtCountryName;
    /**
     * Holds digits with no "+". It stays empty until a country is set, and login refuses to go on
     * while it is empty.
     */
    private String countryCode = "";

    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the activity is started.
     */
    private final ActivityResultLauncher<Intent> countryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    // The code is cut down to its digits, so "+91" becomes "91"; setCountry adds
                    // the "+" back for the label. The locale path passes the array's code
                    // unchanged.
                    setCountry(result.getData().getStringExtra("name"),
                            result.getData().getStringExtra("code").replaceAll("[^0-9]", ""));
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        layoutMain = findViewById(R.id.ll_login_main);
        etName = findViewById(R.id.et_name);
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        txtCountryCode = findViewById(R.id.txt_country_code);
        txtCountryName = findViewById(R.id.txt_country_name);

        // The country of the device's locale is the first choice, when the list has it.
        String[] names = getResources().getStringArray(R.array.countrylist_name);
        // indexOf gives -1 when the locale's English country name is not in the list; countryCode
        // then stays empty. The names and codes arrays are read by the same index, so their
        // entries must stay aligned.
        int index = Arrays.asList(names).indexOf(Locale.getDefault().getDisplayCountry(Locale.ENGLISH));
        if (index >= 0) {
            setCountry(names[index], getResources().getStringArray(R.array.countrylist_code)[index]);
        }

        findViewById(R.id.ll_country).setOnClickListener(v ->
                countryLauncher.launch(new Intent(this, CountryListActivity.class).putExtra("ScreenComingFrom", "Login")));
        findViewById(R.id.txt_terms_privacy).setOnClickListener(v ->
                startActivity(new Intent(this, TermPrivacyActivity.class).putExtra("WebViewUrl", getString(R.string.terms_privacy_url))));
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void setCountry(String name, String code) {
        countryCode = code;
        txtCountryName.setText(name);
        txtCountryCode.setText(String.format("+%s", code));
    }

    private void login() {
        String name = etName.getText().toString().trim();
        // Only digits are kept, so "(555) 123" becomes "555123".
        String mobile = etMobile.getText().toString().replaceAll("[^0-9]", "");
        // The password is not trimmed, so leading and trailing spaces count.
        String password = etPassword.getText().toString();
        // Checks the fields in a fixed order (name, country, mobile, password) and picks the
        // message for the first empty one; 0 means all are present. With name "Alice", a country
        // set and an empty mobile, the result is enter_your_mobile_number.
        int missing = name.isEmpty() ? R.string.enter_your_name : countryCode.isEmpty() ? R.string.choose_your_country
                : mobile.isEmpty() ? R.string.enter_your_mobile_number : password.isEmpty() ? R.string.enter_your_password : 0;
        if (missing != 0) {
            Utils.showSnackBar(this, layoutMain, getString(missing), "", 1, null);
            return;
        }
        // Country "1" and mobile "5551234" give the account "15551234", which also serves as the
        // account id and the SIP user.
        String accountNumber = countryCode + mobile;
        String server = getString(R.string.sip_server_host);
        int port = getResources().getInteger(R.integer.sip_server_port);
        // ANDROID_ID can be null; the registration credential then falls back to the account
        // number.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        PrefManager prefManager = new PrefManager(this);
        prefManager.setSignupUserName(name);
        prefManager.setKeyAccountNumber(accountNumber);
        prefManager.setRegistrationCredential(deviceId == null ? accountNumber : deviceId, countryCode, mobile);
        prefManager.setKeyAccountId(accountNumber);
        prefManager.setPjsipCredential(server, accountNumber, password);
        prefManager.setPortNumber(port);
        prefManager.setLogout(false);
        prefManager.setLoggedIn(true);
        // These statics are set before the service is started below.
        Constant.globalHostName = server;
        VoizCallDialerService.port = port;

        Intent service = new Intent(this, VoizCallDialerService.class);
        // From Android O, a service that is to run in the foreground is started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the login screen off the back stack, so Back from the main screen does
        // not return here.
        finish();
    }
}
