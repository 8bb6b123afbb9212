/*
 * Runs a multi-step email sign-in dialog. It asks the server whether the typed email has an
 * account, then switches between panels for password login, registration with a country spinner,
 * OTP request and verification, and an email-preference questionnaire. Each credential path fills
 * a LoginDetailsNew with a type code ("0" OTP, "4" register, "5" password) and runs LoginTask. Its
 * result either opens the questionnaire or goes to handleLoginSuccess, which stores the user,
 * reports analytics, notifies the host activity and dismisses. Panels share fields such as
 * loginDetails, pendingLogin, pendingUser and rawUserId, and onCreateView must run first because
 * it binds every view and opens the database.
 */
package com.evrorex.mynewstand.loginnew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClientFactory;
import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.loginnew.model.Answer;
import com.evrorex.mynewstand.loginnew.model.EmailExists;
import com.evrorex.mynewstand.loginnew.model.EmailPreferenceAnswer;
import com.evrorex.mynewstand.loginnew.model.EmailPreferences;
import com.evrorex.mynewstand.loginnew.model.LoginDetailsNew;
import com.evrorex.mynewstand.loginnew.model.UserNew;
import com.evrorex.mynewstand.models.Stores;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.WebPageActivity;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.yctbooks.R;
import download.DownloadPathUtils;
import storage.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's PreferencesListener so the questionnaire rows can report their answers
 * into emailAnswers. The hosting activity must implement LoginStateListener, because onCreateView
 * casts getActivity() to it.
 */
public class LoginDialogFragment extends DialogFragment implements EmailPreferencesAdapter.PreferencesListener {

    String emailHint = "";
    String passwordHint = "";
    String nameHint = "";
    String countryHint = "";
    /**
     * Starts empty and is copied into the Fb_id of the request built when an OTP is requested.
     */
    String fbId = "";
    /**
     * Starts empty. bindClickListeners compares it against four values that hide the email login
     * layout.
     */
    private String source = "";
    /**
     * Filled by loadClevertapId and sent with every login, registration and preference request. It
     * stays empty if the lookup throws.
     */
    private String clevertapId = "";
    /**
     * Read from the local database in bindClickListeners. Its country code is the default for the
     * email check, OTP and password requests.
     */
    private UserDetails userDetails;
    private String pendingEmail = "";
    private EditText registerName;
    private EditText registerPassword;
    private EditText registerEmail;
    private EditText emailInput;
    private EditText otpInput;
    private EditText passwordLoginPassword;
    private EditText passwordLoginEmail;
    private Button loginWithPasswordButton;
    private AppCompatButton loginNextButton;
    private AppCompatButton verifyNextButton;
    private TextView resendOtpButton;
    private Button loginContinueButton;
    private Button closeRegisterButton;
    private Button closeEmailButton;
    private Button closeLoginEmailButton;
    private Button closeLoginOtpButton;
    private Button registerButton;
    private Button continueEmailPrefButton;
    private Button closePasswordButton;
    private AutoCompleteTextView emailAutoComplete;
    private TextView otpSentTitle;
    private LinearLayout loginLayout;
    private FrameLayout otpAnimateLayout;
    private LinearLayout emailLoginLayout;
    private LinearLayout verifyLayout;
    private LinearLayout layoutEmail;
    private LinearLayout layoutRegister;
    private LinearLayout layoutPassword;
    private LinearLayout layoutEmailPreferences;
    private ImageView passwordToggle;
    private TextView loginWithOtpText;
    private TextView privacyPolicyText;
    private Context appContext;
    private RecyclerView preferencesRecycler;
    /**
     * Analytics label ("OTP", "Registration" or "LoginWithPassword") derived from the request type
     * just before tracking.
     */
    private String loginType;
    private LoadingDialog loader;
    private DatabaseHelper database;
    private LoginStateListener loginListener;
    private String screenType;
    /**
     * Raw list of Stores filled by loadStores. Spinner positions index straight into it, so its
     * order must match the names shown in the spinner.
     */
    private ArrayList storeList = new ArrayList();
    private String typeFlag = "";
    private Spinner countrySpinner;
    private ArrayAdapter storeAdapter;
    private Spinner genderSpinner;
    /**
     * Seeded from the stored user details, then replaced by the country of the selected store.
     * Registration refuses to continue while it is null or empty.
     */
    private String countryCode="";
    private ProgressBar countryProgressBar;
    private LinearLayout countryProgressLayout;
    /**
     * Request being built by the last pressed button. The OTP flow creates it when the code is
     * requested and completes it in the verify step, so verification depends on that earlier step
     * having run.
     */
    private LoginDetailsNew loginDetails;

    /**
     * Login request and server user held between a registration response that asks for preferences
     * and the later preference submit, which finishes the login with them.
     */
    private LoginDetailsNew pendingLogin;
    private UserNew pendingUser;
    /**
     * Answers reported by the adapter. It is filled only when every question has an answer and is
     * emptied on each report.
     */
    private List emailAnswers=new ArrayList();
    /**
     * Holds the history of entered emails as one comma-separated string under the key "email"; it
     * feeds the autocomplete suggestions.
     */
    private SharedPreferences autoEmailPrefs;
    private SharedPreferences.Editor autoEmailEditor;
    private View rootView;
    /**
     * User id exactly as the server returned it, before decoding. It is sent as "uid" with the
     * email-preference submission.
     */
    private String rawUserId = "";
    private String userId;
    private static final String PRIVACY_POLICY_URL = "https://www.publisher.example/privacy-policy";

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so background tasks and callbacks can reach resources and preferences without going
        // through getActivity().
        appContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The soft-input mode is set only if a dialog already exists at this point; the returned
        // dialog itself comes from the superclass.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        loginListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resizes the window on every start. Screen type "1" fills the width, "2" takes 70% and
        // anything else 50%. For example, a 1080 px wide display with type "2" gives (int)(1080 ×
        // 0.7) = 756 px.
        screenType = getResources().getString(R.string.screen_type);
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            if (screenType.equalsIgnoreCase("1")) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            } else if (screenType.equalsIgnoreCase("2")) {
                dialog.getWindow().setLayout((int) (width * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                dialog.getWindow().setLayout((int) (width * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);

            }
            // The back key and outside touches cannot close the dialog, so only the close buttons
            // or a completed login dismiss it.
            dialog.setCancelable(false);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with a plain commit, which throws IllegalStateException if the host
        // has already saved its state. That exception is caught here instead of crashing the
        // caller.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e){
            // The dialog is not shown when the transaction cannot be committed.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title feature must be requested before any content is set on the dialog window, so
        // this comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        screenType = getResources().getString(R.string.screen_type);
        // Screen type "1" uses the mobile layout, and every other value uses the wider one. Both
        // layouts must contain all the view ids looked up below.
        if(screenType.equalsIgnoreCase("1")){
            rootView = inflater.inflate(R.layout.login_otp_mobile, container);
        } else {
            rootView = inflater.inflate(R.layout.login_otp, container);
        }

        // Throws ClassCastException if the host activity does not implement LoginStateListener.
        // The reference is cleared again in onDetach.
        loginListener= (LoginStateListener) getActivity();
        getDialog().setCanceledOnTouchOutside(false);
        // The database must be open before bindClickListeners reads the user details from it.
        database = new DatabaseHelper(getActivity());
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        // Fetched up front so the id is ready before any request is built.
        loadClevertapId();
        loader = new LoadingDialog(getActivity());

        emailInput = rootView.findViewById(R.id.Enter_mail);
        otpInput = rootView.findViewById(R.id.edt_otp);
        loginNextButton=rootView.findViewById(R.id.login_Nextbtn);
        verifyNextButton=rootView.findViewById(R.id.verify_Nextbtn);
        resendOtpButton=rootView.findViewById(R.id.btn_resend_otp);

        loginLayout = rootView.findViewById(R.id.Layout_login);
        emailLoginLayout = rootView.findViewById(R.id.email_login_layout);
        verifyLayout = rootView.findViewById(R.id.Layout_verify);
        closeLoginEmailButton = rootView.findViewById(R.id.btn_close_login_dialog_email);
        closeLoginOtpButton = rootView.findViewById(R.id.btn_close_login_dialog_otp);
        otpSentTitle = rootView.findViewById(R.id.otp_sent_title);
        passwordToggle=rootView.findViewById(R.id.showpassword);

        emailAutoComplete= rootView.findViewById(R.id.edt_login_email1);
        // Focuses the email box and asks for the keyboard. The posted runnable repeats the request
        // once the view has been laid out, when the window is ready for it.
        if(emailAutoComplete.requestFocus()){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        emailAutoComplete.post(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            }
        });

        closeEmailButton = rootView.findViewById(R.id.btn_close_email);
        layoutEmail = rootView.findViewById(R.id.layout_email);
        // The email entry panel is the first one shown. The other panels become visible only
        // through the click and response handlers.
        layoutEmail.setVisibility(View.VISIBLE);
        loginContinueButton = rootView.findViewById(R.id.btn_login_continue);
        layoutRegister = rootView.findViewById(R.id.layout_register);
        closeRegisterButton = rootView.findViewById(R.id.btn_close_register);
        registerEmail = rootView.findViewById(R.id.edt_register_email);
        registerPassword = rootView.findViewById(R.id.edt_register_password);
        registerName = rootView.findViewById(R.id.edt_register_name);
        registerButton = rootView.findViewById(R.id.btn_register_account);
        countrySpinner = rootView.findViewById(R.id.spinner_register_country);
        genderSpinner = rootView.findViewById(R.id.spinner_register_gender);
        // The country spinner stays hidden until loadStores has filled it, with the progress
        // layout showing in the meantime.
        countrySpinner.setVisibility(View.GONE);
        countryProgressBar = rootView.findViewById(R.id.country_progress_bar);
        countryProgressLayout = rootView.findViewById(R.id.country_progress_layout);
        otpAnimateLayout = rootView.findViewById(R.id.otp_animate_layout);
        // Tints the indeterminate spinner of the country progress bar with the app colour.
        countryProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.magazineColor), PorterDuff.Mode.SRC_IN);
        layoutPassword = rootView.findViewById(R.id.layout_password);
        closePasswordButton = rootView.findViewById(R.id.btn_close_password);
        passwordLoginEmail = rootView.findViewById(R.id.edt_password_login_email);
        passwordLoginPassword = rootView.findViewById(R.id.edt_password_login_password);
        loginWithPasswordButton = rootView.findViewById(R.id.btn_login_with_password);
        loginWithOtpText = rootView.findViewById(R.id.txt_login_with_otp);
        layoutEmailPreferences = rootView.findViewById(R.id.layout_email_preferences);
        preferencesRecycler = rootView.findViewById(R.id.recyclerview_email_preferences);
        continueEmailPrefButton = rootView.findViewById(R.id.btn_continue_email_preference);
        privacyPolicyText = rootView.findViewById(R.id.txt_open_privacy_policy);

        autoEmailPrefs=getActivity().getSharedPreferences("AutoEmail",Context.MODE_PRIVATE);
        autoEmailEditor=autoEmailPrefs.edit();

        String loadAuto=autoEmailPrefs.getString("email",null);

        if(loadAuto!=null && !loadAuto.equalsIgnoreCase("")) {

            List emailList = Arrays.asList(loadAuto.split(","));
            ArrayAdapter autoCompleteTextViewArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, emailList);
            emailAutoComplete.setThreshold(1);
            emailAutoComplete.setAdapter(autoCompleteTextViewArrayAdapter);
        }
        // Must follow the database setup and view lookups, because the listeners and the
        // userDetails load use both.
        bindClickListeners();
        onViewsReady();

        return rootView;
    }

    private void onViewsReady() {

    }

    public void bindClickListeners() {
        // Also fixes the default country code used by the email check, the OTP requests and
        // password login.
        userDetails = database.getUserDetails();
        loginContinueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // Checks run in order: empty, then format. Only a valid email is saved to the
                // history and checked with the server, and only when a network is available.
                if (emailAutoComplete.getText().toString().isEmpty()) {
                    showError("Email id cannot be empty");
                } else {
                    if (isValidEmail(emailAutoComplete.getText().toString())) {
                        //autocomplete auto fill
                        String getEmailValues=autoEmailPrefs.getString("email",null);
                        String saveEmailValues;
                        if(getEmailValues!=null && !getEmailValues.equalsIgnoreCase("")){
                            // A new address is appended after a comma. It is skipped when the
                            // stored string already contains it, so the history does not grow on
                            // repeated logins.
                            if(!getEmailValues.contains(emailAutoComplete.getText().toString().trim())){
                                saveEmailValues=getEmailValues+","+emailAutoComplete.getText().toString().trim();
                            }else{
                                saveEmailValues=getEmailValues;
                            }
                        }else{
                            saveEmailValues=emailAutoComplete.getText().toString().trim();
                        }

                        // commit() writes synchronously, so the history is on disk before the
                        // server check starts.
                        autoEmailEditor.putString("email",saveEmailValues);
                        autoEmailEditor.commit();
                        //autocomplete auto fill

                        if (CommonUtils.isMobileOrWifiConnected(appContext)) {
                            checkEmailExists();
                        } else {
                            showError(getResources().getString(R.string.no_internet));
                        }

                    } else {
                        showError("Invalid email");
                    }
                }
            }
        });


        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // validateRegistration has already shown the first failing field, so this branch
                // only proceeds when all fields are filled.
                if (validateRegistration()) {

                    if (isValidEmail(registerEmail.getText().toString())) {
                        if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                            LoginDetailsNew loginDetails = new LoginDetailsNew();

                            // Email and password are trimmed and passed through
                            // DownloadPathUtils.encode, while the name is sent as typed. Type "4"
                            // makes LoginTask call the create-account endpoint.
                            loginDetails.setEmail(DownloadPathUtils.encode(registerEmail.getText().toString().trim()));
                            loginDetails.setName(registerName.getText().toString());
                            loginDetails.setPassword(DownloadPathUtils.encode(registerPassword.getText().toString().trim()));
                            loginDetails.setDev("android");
                            loginDetails.setType("4");
                            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                                loginDetails.setCountry_code(countryCode);
                            }
                            String password = registerPassword.getText().toString().trim();
                            String[] passwordArray = password.split("(?!^)");
                            loginIfConnected(loginDetails);
                        } else {
                            showError("please select country to continue");
                        }
                    } else {
                        showError("Invalid email");
                    }
                }
            }
        });

        // Runs once while the listeners are bound, after the user details are loaded, so
        // countryCode starts with the stored country.
        typeFlag = "1";
        countryCode = userDetails.getCountry_Code();
        // Removes the left padding of both spinners and copies the gender spinner's other paddings
        // onto the country spinner.
        genderSpinner.setPadding(0, genderSpinner.getPaddingTop(), genderSpinner.getPaddingRight(), genderSpinner.getPaddingBottom());
        countrySpinner.setPadding(0, genderSpinner.getPaddingTop(), genderSpinner.getPaddingRight(), genderSpinner.getPaddingBottom());

        loginWithPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                loginDetails = new LoginDetailsNew();
                // Unlike registration, the email and password here are encoded without trimming.
                // Type "5" selects the password sign-in endpoint in LoginTask.
                if (validatePasswordLogin()) {

                    if (isValidEmail(passwordLoginEmail.getText().toString())) {
                        loginDetails.setEmail(DownloadPathUtils.encode(passwordLoginEmail.getText().toString()));
                        loginDetails.setPassword(DownloadPathUtils.encode(passwordLoginPassword.getText().toString()));
                        loginDetails.setCountry_code(userDetails.getCountry_Code());
                        loginDetails.setType("5");
                        loginDetails.setDev("android");
                        if (CommonUtils.isMobileOrWifiConnected(appContext)) {
                            startLoginRequest(loginDetails);
                        } else {
                            showError(getResources().getString(R.string.no_internet));
                        }
                    } else {
                        showError("Invail email");
                    }
                }
            }
        });

        loginWithOtpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the password-panel email into the OTP email field, because sendOtpToEmail
                // reads the address only from emailInput.
                emailInput.setText(passwordLoginEmail.getText().toString());
                if (isValidEmail(emailInput.getText().toString())) {

                    // Starts a fresh request for the OTP path. The verify button later adds the
                    // OTP, the email and the device details to this same object.
                    loginDetails = new LoginDetailsNew();
                    loginDetails.setIs_fb("0");
                    loginDetails.setFb_id(fbId);
                    if (CommonUtils.isMobileOrWifiConnected(appContext)) {
                        sendOtpToEmail();
                    } else {
                        showError(getResources().getString(R.string.no_internet));
                    }
                }else{
                    showError("Invalid email");
                }

            }
        });

        // Requests an OTP for the address in the OTP panel's email field, under the same validity
        // and connectivity checks.
        loginNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                hideKeyboard();
                if(isValidEmail(emailInput.getText().toString())) {
                    loginDetails = new LoginDetailsNew();
                    loginDetails.setIs_fb("0");
                    loginDetails.setFb_id(fbId);
                    if(CommonUtils.isMobileOrWifiConnected(appContext)) {
                        sendOtpToEmail();
                    }else{
                        showError(getResources().getString(R.string.no_internet));
                    }
                }else {
                    showError("Invalid email");
                }

            }

        });

        verifyNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                if (validateOtpLogin()){
                    if(isValidEmail(emailInput.getText().toString())) {
                        // Type "0" selects the OTP verification endpoint. The IMEI is sent empty,
                        // and the other device fields come from Build and the current locale.
                        loginDetails.setType("0");
                        loginDetails.setOtp(otpInput.getText().toString());
                        loginDetails.setEmail(DownloadPathUtils.encode(emailInput.getText().toString().trim()));
                        loginDetails.setDevice_name(Build.DEVICE);
                        loginDetails.setDevice_model(Build.MODEL);
                        loginDetails.setManufacturer(Build.MANUFACTURER);
                        loginDetails.setDevice_hardware(Build.HARDWARE);
                        loginDetails.setFingerprint(Build.FINGERPRINT);
                        loginDetails.setImei("");
                        loginDetails.setOs_version(Build.VERSION.RELEASE);
                        loginDetails.setLanguage(getResources().getConfiguration().locale.getDisplayLanguage());
                        loginDetails.setDevice_id(Build.ID);
                        loginDetails.setDevice_type(Build.TYPE);
                        loginDetails.setCountry_code(userDetails.getCountry_Code());
                        validateAndLogin(loginDetails);
                    }else{
                        showError("Invalid email");
                    }
                }


            }
        });

        resendOtpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the OTP and goes back to the email step without sending anything, so the
                // user must press next again to get a new code.
                otpInput.setText(null);
                loginLayout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);

            }
        });

        // Each panel has its own close button, and every one of them simply dismisses the whole
        // dialog.
        closeLoginEmailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeLoginOtpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeEmailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeRegisterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        closePasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Created once per binding, so entries from earlier presses stay in the map.
        // submitEmailPreferences2 also adds the request fields to this same map.
        final HashMap answers=new HashMap();
        continueEmailPrefButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // success ends true only if every answer has an id and a non-empty answer. The
                // first incomplete answer shows an error and stops the loop, and an empty list
                // also shows the error without submitting.
                boolean success=false;
                if(emailAnswers.size()>0) {
                    for (Object obj : emailAnswers) {
                        EmailPreferenceAnswer resultObj= (EmailPreferenceAnswer) obj;
                        if(resultObj.getId()!=null && resultObj.getAnswer()!=null && !resultObj.getAnswer().equalsIgnoreCase("")){
                            success=true;
                            answers.put(resultObj.getId(),resultObj.getAnswer());
                        }else{
                            success=false;
                            showError("Please scroll to fill all fields");
                            break;
                        }
                    }
                }else{
                    showError("Please scroll to fill all fields");
                }

                if(success){

                    submitEmailPreferences2(answers);
                }

            }
        });

        privacyPolicyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in WebPageActivity, passing the address in the
                // "url" extra.
                Intent in = new Intent(getActivity(), WebPageActivity.class).putExtra("url",PRIVACY_POLICY_URL);
                startActivity(in);
            }
        });

        // For these four source values the email login layout is hidden.
        if (source.equals("Articles")||source.equals("IssueScreen")||source.equals("Register")||source.equals("AutoLoginRegister")) {
            emailLoginLayout.setVisibility(View.GONE);
        }
        passwordToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int counter;
                counter=passwordLoginPassword.getInputType();

                // passwordHidden tracks the current state. A null transformation shows the
                // password as plain text, and the password transformation masks it again.
                if(passwordHidden){
                    passwordLoginPassword.setTransformationMethod(null);
                    passwordHidden=false;

                }else{
                    passwordLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordHidden=true;
                }
            }
        });
    }
    /**
     * Starts true because the password field begins masked.
     */
    private Boolean passwordHidden=true;
    private void checkEmailExists() {

        // Checks whether the typed email has an account. The progress panel is shown before the
        // request, and the result picks the next panel.
        new AsyncTask<Void, Void, EmailExists>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showOtpPanel();
            }

            @Override
            protected EmailExists doInBackground(Void... voids) {

                // Sends the encoded email, app version name, ANDROID_ID, stored push token ("0" if
                // none), country code and device name. The eighth argument is "0" here, while
                // sendOtpToEmail passes "1" to the same endpoint.
                String emailString = DownloadPathUtils.encode(emailAutoComplete.getText().toString());
                String version = "";
                try {
                    PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String mgzdevid = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                PrefsManager settings = PrefsManager.getInstance(appContext);
                String deviceToken = settings.getString("reg_id", "0");

                Call<EmailExists> checkEmailCall = null;

                EmailExists isUserStatus=null;
                try {
                    checkEmailCall = ApiClientFactory.createNewsletterApi().checkEmailExistsOrNot(emailString, mgzdevid, deviceToken, "android", userDetails.getCountry_Code(), version,"","0","0", Build.MANUFACTURER + " " + Build.MODEL,"mynewsstand",appContext.getPackageName(),String.valueOf(14));
                    // execute() runs synchronously on this worker thread. Any exception, including
                    // a request-building failure, leaves the result null.
                    isUserStatus =checkEmailCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isUserStatus;
            }

            @Override
            protected void onPostExecute(EmailExists emailExists) {
                super.onPostExecute(emailExists);

                // A response counts only when IsUsrAvail is non-empty. "1" opens the password
                // panel prefilled with the email and any saved password. Any other value opens
                // registration with the email locked and starts loading the country list.
                if (emailExists != null && emailExists.getIsUsrAvail()!=null && !emailExists.getIsUsrAvail().equalsIgnoreCase("")) {
                    hideOtpPanel();
                        if(emailExists.getIsUsrAvail().equalsIgnoreCase("1")){
                            layoutEmail.setVisibility(View.GONE);
                            layoutPassword.setVisibility(View.VISIBLE);
                            passwordLoginEmail.setText(emailAutoComplete.getText().toString());
                            passwordLoginPassword.setText(PrefsManager.getInstance(getActivity()).getSavedPassword(emailAutoComplete.getText().toString().trim()));
                        }else{
                            loadStores();
                            layoutEmail.setVisibility(View.GONE);
                            layoutRegister.setVisibility(View.VISIBLE);
                            registerEmail.setText(emailAutoComplete.getText().toString());
                            registerEmail.setEnabled(false);
                            registerEmail.setFocusable(false);
                        }

                } else {

                    if (emailExists != null) {

                        // Status "-1" and "-2" map to fixed messages. Otherwise the server's
                        // reason is shown if it has one, or a generic fetch error.
                        if (emailExists.getStatus() != null && emailExists.getStatus().equalsIgnoreCase("-1")) {
                            showError("Email is empty");
                        } else if (emailExists.getStatus() != null && emailExists.getStatus().equalsIgnoreCase("-2")) {
                            showError("Invalid email");
                        } else if (emailExists.getReason() != null) {
                            showError(emailExists.getReason());
                        } else {
                            showError(getResources().getString(R.string.error_fetching));
                        }

                    } else {

                        // A null result shows the generic error only while the activity is still
                        // running.
                        if (!getActivity().isFinishing()) {
                            showError(getResources().getString(R.string.error_fetching));
                        }
                    }

                    hideOtpPanel();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void validateAndLogin(LoginDetailsNew loginDetails) {

        // Shows the toast only for a non-OTP request with a non-empty email. For example, the
        // verify button passes type "0", so the condition is false and LoginTask runs if the
        // network is available.
        if (!loginDetails.getType().equals("0") && !loginDetails.getEmail().isEmpty()) {

            Toast.makeText(getContext(), "Enter your Email.", Toast.LENGTH_SHORT).show();

        } else {

            if (CommonUtils.isMobileOrWifiConnected(getContext())) {
                new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginDetails);

            } else {
                Toast.makeText(getContext(), "Oops! Cannot connect to server \\n Please check your connection and Refresh", Toast.LENGTH_SHORT).show();
            }

        }
    }


    private void hideOtpPanel() {

        // Callers include async callbacks, so nothing happens once the fragment is detached or the
        // activity is finishing. The email layout returns to full opacity, and the progress
        // overlay fades out and becomes GONE when the fade ends.
        if (isAdded() && !getActivity().isFinishing()) {
            emailLoginLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
            otpAnimateLayout.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    otpAnimateLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showOtpPanel() {

        // Dims the email layout to 30% opacity and fades in the progress overlay. The overlay's
        // visibility is set to VISIBLE only when that animation ends.
        if (isAdded() && !getActivity().isFinishing()) {
            emailLoginLayout.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
            otpAnimateLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    otpAnimateLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void loadClevertapId() {
        try {
            CleverTapAPI clp = CleverTapAPI.getDefaultInstance(getActivity());
            // Any exception from the analytics SDK is printed and leaves clevertapId as an empty
            // string.
            clevertapId = clp.getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEmailPreferences(LoginDetailsNew loginDetails,UserNew userNew){

        layoutRegister.setVisibility(View.GONE);
        layoutEmailPreferences.setVisibility(View.VISIBLE);
        // The pending pair is replaced only when both values are present. Otherwise the previously
        // stored pair is used for the final login.
        if(userNew!=null && loginDetails!=null) {
            this.pendingUser=userNew;
            this.pendingLogin=loginDetails;
        }
        try{

            List emailConfigList= new ArrayList<>();
            List<Answer> ansList=new ArrayList<>();
            // Expects a JSON array of objects with "id", "pref" and an "ans" array of
            // {"id","option"}. For example,
            // [{"id":"1","pref":"Q","ans":[{"id":"a","option":"Yes"}]}] yields one
            // EmailPreferences with one Answer. A malformed entry is printed and left out.
            String emailPreferences=userNew.getConsertDet();
            JSONArray jarry= new JSONArray(emailPreferences);

            for(int i=0;i<jarry.length();i++){
                ansList.clear();
                JSONObject dataObj = null;
                JSONArray ansArray=null;
                try{
                    dataObj=jarry.getJSONObject(i);
                    ansArray=dataObj.getJSONArray("ans");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try {
                    EmailPreferences ep= new EmailPreferences();
                    ep.setId(dataObj.getString("id"));
                    ep.setPref(dataObj.getString("pref"));

                    for(int j=0;j<ansArray.length();j++){
                        try{
                            JSONObject answerObj=ansArray.getJSONObject(j);
                            Answer answer=new Answer();
                            answer.setId(answerObj.getString("id"));
                            answer.setOption(answerObj.getString("option"));
                            ansList.add(answer);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    // Answers are attached only when at least one was parsed, so a question with
                    // no valid options keeps the EmailPreferences default.
                    if(ansList.size()>0) {
                        ep.setAnswers(ansList);
                    }
                    emailConfigList.add(ep);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            preferencesRecycler.setLayoutManager(linearLayoutManager);

            // Passes this fragment as the listener, so the adapter's validation reports arrive in
            // onPreferencesValidated.
            EmailPreferencesAdapter emailPreferencesAdapter = new EmailPreferencesAdapter(emailConfigList, this);
            preferencesRecycler.setAdapter(emailPreferencesAdapter);
            emailPreferencesAdapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loginIfConnected(LoginDetailsNew loginDetails) {

        // Used by registration. A null request does nothing, and without a network only a toast is
        // shown.
        if (loginDetails != null) {
            if (CommonUtils.isMobileOrWifiConnected(getContext())) {
                new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginDetails);

            } else {
                Toast.makeText(getContext(), "Oops! Cannot connect to server \\n Please check your connection and Refresh", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs one sign-in request in the background and turns its result into either success handling
     * or failure analytics plus an error dialog. It keeps the request so onPostExecute can read
     * its type.
     */
    private class LoginTask extends AsyncTask <LoginDetailsNew,Void,UserNew>{

        LoginDetailsNew loginDetails;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showOtpPanel();
        }

        @Override
        protected UserNew doInBackground(LoginDetailsNew... loginDetailsNews) {
            this.loginDetails = loginDetailsNews[0];

            ApiServices apiServices = ApiClientFactory.createServicesApi();
            Call userCall = null;
            String fbUidS="";
            UserNew user_1 = null;
            try{
                // The stored "uid" is sent, encoded, only when "isNewUser" is "1". Otherwise an
                // empty id is encoded and sent.
                boolean isNew = PrefsManager.getInstance(getContext()).getStringOrEmpty("isNewUser").equals("1");
                if(isNew){
                    fbUidS = PrefsManager.getInstance(getContext()).getStringOrEmpty("uid");
                }

                String referrerCode= "";
                // The referrer code comes from the "referral" preferences and defaults to empty.
                SharedPreferences referralCodePrefs = getContext().getSharedPreferences("referral",Context.MODE_PRIVATE);
                if(referralCodePrefs!=null) {
                    referrerCode = referralCodePrefs.getString("referrer", "");
                }

                String versionName = "";
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                versionName = pInfo.versionName;

                String mgzdevid = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                PrefsManager settings = PrefsManager.getInstance(getActivity());
                String deviceToken = settings.getString("reg_id", "0");

                // Type 0 verifies an OTP, 4 creates an account, 5 signs in with a password
                if (loginDetails.getType().equalsIgnoreCase("0")) {

                    // Sends the email already encoded by the verify button, together with the OTP,
                    // country code, version, stored uid, device id, push token, analytics id and
                    // referrer.
                    userCall = apiServices.getUserVerify(loginDetails.getEmail().trim(), loginDetails.getOtp(), loginDetails.getCountry_code(), versionName,
                            loginDetails.getDev(),loginDetails.getType(), DownloadPathUtils.encode(fbUidS), mgzdevid, deviceToken, clevertapId, referrerCode,"0", Build.MANUFACTURER + " " + Build.MODEL,"mynewsstand",appContext.getPackageName(),String.valueOf(14));
                } else if (loginDetails.getType().equalsIgnoreCase("4")) {

                    userCall=apiServices.createAccount(versionName,loginDetails.getCountry_code(),loginDetails.getDev(),loginDetails.getEmail(),loginDetails.getName(),loginDetails.getPassword(),deviceToken,loginDetails.getType(),mgzdevid,DownloadPathUtils.encode(fbUidS),clevertapId,referrerCode,"0",Build.MANUFACTURER+ " "+Build.MODEL,"mynewsstand",appContext.getPackageName(),String.valueOf(14));
                } else if (loginDetails.getType().equalsIgnoreCase("5")){

                    userCall = apiServices.signInWithPassword(loginDetails.getEmail(),loginDetails.getPassword(),loginDetails.getType(),mgzdevid,deviceToken,loginDetails.getDev(),loginDetails.getCountry_code(),versionName, DownloadPathUtils.encode(fbUidS), clevertapId, referrerCode,"0", Build.MANUFACTURER + " " + Build.MODEL,"mynewsstand",appContext.getPackageName(),String.valueOf(14));
                }
                // For a type other than "0", "4" or "5", userCall stays null and this line throws.
                // The catch then leaves the result null, which onPostExecute treats as a failure.
                user_1=(UserNew) userCall.execute().body();
            } catch (Exception e){
                e.printStackTrace();
            }


            return user_1;
        }

        @Override
        protected void onPostExecute(UserNew user) {
            super.onPostExecute(user);
            // Nothing is done once the activity is gone or finishing, because every branch below
            // touches views or resources.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (user != null && user.getStatus().equalsIgnoreCase("1") && user.getUserId() != null) {
                    // Saves whatever the password-panel fields currently hold as the credentials
                    // for that email, and checkEmailExists reads them back later.
                    PrefsManager.getInstance(getActivity()).saveCredentials(passwordLoginEmail.getText().toString().trim(),passwordLoginPassword.getText().toString().trim());
                    rawUserId = user.getUserId();
                    // rawUserId keeps the server's encoded id for the preference request, and
                    // userId holds the decoded form.
                    userId = DownloadPathUtils.decode(user.getUserId(), "");
                    loginDetails.setUserId(userId);

                    // Decoded ids "-1", "-2", "0" and "-3", and publisher accounts, are rejected
                    // with an error. The dialog stays open.
                    if (userId.equals("-1") || userId.equals("-2") || userId.equals("0") || userId.equals("-3") || user.getIs_publisher().equalsIgnoreCase("1")) {
                        showError("Invalid user Id try again");
                        hideOtpPanel();
                    } else {
                        // Only a new registration whose consent flag is "1" goes to the
                        // questionnaire. handleLoginSuccess then runs later from
                        // submitEmailPreferences2.
                        if (loginDetails.getType().equalsIgnoreCase("4") && user.getIsConsert()!=null && user.getIsConsert().equalsIgnoreCase("1")) {
                            showEmailPreferences(loginDetails,user);
                            hideOtpPanel();
                        } else {
                            handleLoginSuccess(loginDetails, user);
                        }
                    }
                } else {

                    // A failed OTP attempt clears the code field so a new one can be typed.
                    if (loginDetails.getType().equalsIgnoreCase("0")) {
                        otpInput.setText(null);
                    }

                    if (loginDetails.getType().equalsIgnoreCase("0")) {
                        loginType = "OTP";
                    } else if (loginDetails.getType().equalsIgnoreCase("4")) {
                        loginType = "Registration";
                    } else if (loginDetails.getType().equalsIgnoreCase("5") || loginDetails.getType().equalsIgnoreCase("6")) {
                        loginType = "LoginWithPassword";
                    }

                    // Registration failures are reported through trackRegister and other failures
                    // through trackLogin. The error text is the server reason, or the no-internet
                    // string when there is none.
                    if (loginDetails.getType().equalsIgnoreCase("4")) {

                        HashMap<Object, Object> hashMap = new HashMap<>();
                        hashMap.put("OS", "Android");
                        hashMap.put("Action", "Failure");
                        hashMap.put("Type", "Registration");

                        if (user != null && user.getReason() != null && !user.getReason().equalsIgnoreCase("")) {
                            hashMap.put("Error", user.getReason());
                        } else {
                            hashMap.put("Error", getResources().getString(R.string.no_internet));
                        }
                        CommonUtils.trackRegister(getActivity(), hashMap);

                    } else {
                        HashMap<Object, Object> hashMap = new HashMap<>();
                        hashMap.put("OS", "Android");
                        hashMap.put("Action", "Failure");
                        hashMap.put("Type", loginType);

                        if (user != null && user.getReason() != null && !user.getReason().equalsIgnoreCase("")) {
                            hashMap.put("Error", user.getReason());
                        } else {
                            hashMap.put("Error", getResources().getString(R.string.no_internet));
                        }
                        CommonUtils.trackLogin(getActivity(), hashMap,"");
                    }

                    HashMap<Object, Object> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "Failure");
                    hashMap.put("Type", loginType);

                    if (user != null && user.getReason() != null && !user.getReason().equalsIgnoreCase("")) {
                        hashMap.put("Error", user.getReason());
                    } else {
                        hashMap.put("Error", getResources().getString(R.string.no_internet));
                    }
                    CommonUtils.trackLogin(getActivity(), hashMap,"");

                    hideOtpPanel();

                    // The user sees the server's reason when it is non-empty, and the generic
                    // fetch error otherwise.
                    if (user != null && user.getReason() != null && !user.getReason().equalsIgnoreCase("")) {
                        showError(user.getReason());
                    } else {
                        showError(getResources().getString(R.string.error_fetching));
                    }
                }

            }
        }
    }

    private void handleLoginSuccess(LoginDetailsNew loginDetails, UserNew user) {

        // A non-empty token is written synchronously to the "usersync" preferences under
        // "MGZ_TKN".
        if (loginDetails != null && user.getToken() != null && !user.getToken().equalsIgnoreCase("")) {
            SharedPreferences grandReferralCode = appContext.getSharedPreferences("usersync", Context.MODE_PRIVATE);
            SharedPreferences.Editor grandReferralEditor = grandReferralCode.edit();
            grandReferralEditor.putString("MGZ_TKN", user.getToken());
            grandReferralEditor.commit();
        }

        // Ids, uuid, library id and email arrive encoded and are decoded here with an empty second
        // argument.
        userId = DownloadPathUtils.decode(user.getUserId(), "");
        String uuid = DownloadPathUtils.decode(user.getUuid(), "");
        String libUserId = DownloadPathUtils.decode(user.getLibraryId(), "");
        String userEmail = DownloadPathUtils.decode(user.getEmail(), "");

        // For an invalid decoded id nothing is stored, nothing is tracked and the dialog stays
        // open.
        if (!userId.equals("-1") && !userId.equals("-2") && !userId.equals("0") && !userId.equals("-3")) {
            ContentValues userValues = new ContentValues();
            userValues.put("uuid", uuid);
            userValues.put("user_id", userId);
            userValues.put("lib_usr_id", "" + libUserId);
            // Concatenating with "" turns a null getter result into the text "null" in these
            // columns.
            userValues.put("is_fb_usr", "" + loginDetails.getType());
            userValues.put("usr_f_name", "" + loginDetails.getName());
            userValues.put("usr_email", "" + userEmail);
            userValues.put("usr_img", "" + loginDetails.getUsr_img());
            userValues.put("fb_graph_id", "" + loginDetails.getFbGraphgId());
            userValues.put("is_new_user", "0");
            userValues.put("gender", "" + loginDetails.getGender());
            userValues.put("year", "" + loginDetails.getYear());


            if (user.getNickname() != null) {
                userValues.put("nick_name", "" + user.getNickname());
            } else {
                userValues.put("nick_name", "");
            }
            String ageRating = user.getAgeRating();
            String ageBlock = user.getAgeBlocked();

            if (ageRating == null) {
                ageRating = "";
            }

            if (ageBlock == null) {
                ageBlock = "";
            }

            // A rating of "", "0" or "-1" is ignored. Otherwise it is stored only if it is
            // strictly below the referrer rating, which defaults to "8". For example, 5 below 8
            // sets age_rating and parental_age to 5 and turns parental control on, while 8 or 12
            // changes nothing.
            if (!ageRating.isEmpty() && !ageRating.equals("0") && !ageRating.equals("-1")) {

                String referrerAgeRating = PrefsManager.getInstance(getActivity()).getString("referrer_age_rating","8");
                if(referrerAgeRating==null || (Integer.valueOf(referrerAgeRating) >= Integer.valueOf(ageRating))) {
                    if (referrerAgeRating != null) {
                        if (Integer.valueOf(ageRating) < Integer.valueOf(referrerAgeRating)) {
                            userValues.put("age_rating", ageRating);
                            PrefsManager.getInstance(getActivity()).putString("parental_age", ageRating);
                            PrefsManager.getInstance(getActivity()).putBoolean("selected_parental_control", true);
                        }
                    }

                }
            }

            // The block value is stored unless it is empty or "-1".
            if (!ageBlock.isEmpty() && !ageBlock.equals("-1")) {
                userValues.put("age_block", ageBlock);

            }

            // Resets the stored uid, uuid, email and new-user flag and saves the auth token before
            // the user row is written.
            PrefsManager.getInstance(getContext()).putString("uid", "0");
            PrefsManager.getInstance(getContext()).putString("uuid", "0");
            PrefsManager.getInstance(getContext()).putString("email", "");
            PrefsManager.getInstance(getContext()).putString("isNewUser", "0");
            PrefsManager.getInstance(getContext()).putString("auth_token", user.getToken());
            database.updateUserDetails(userValues);

            // After a questionnaire, the type has been set to "6", so it is labelled
            // "LoginWithPassword" and tracked with trackLogin.
            if (loginDetails.getType().equalsIgnoreCase("0")) {
                loginType = "OTP";
            } else if (loginDetails.getType().equalsIgnoreCase("4")) {
                loginType = "Registration";
            } else if (loginDetails.getType().equalsIgnoreCase("5") || loginDetails.getType().equalsIgnoreCase("6")) {
                loginType = "LoginWithPassword";
            }

            // Only type "4" reaches the registration event, which is recorded with type "Email".
            // Every other type records a login event with the decoded user id.
            if (loginType.equalsIgnoreCase("Registration")) {
                HashMap<Object, Object> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Action", "Success");
                hashMap.put("Type", "Email");
                CommonUtils.trackRegister(getActivity(), hashMap);

            } else {
                HashMap<Object, Object> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Action", "Success");
                hashMap.put("Type", loginType);
                CommonUtils.trackLogin(getActivity(), hashMap,userId);
            }

            CommonUtils.trackUserProfile(getContext(),userId);

            // Types "4" and "6" tell the listener false and every other type true. The listener is
            // null once the fragment has detached.
            if(loginDetails.getType().equalsIgnoreCase("4") || loginDetails.getType().equalsIgnoreCase("6")){

                if(loginListener!=null){
                    loginListener.onLoginStateChanged(false);
                }

            }else{
                if(loginListener!=null){
                    loginListener.onLoginStateChanged( true);
                }
            }

            hideOtpPanel();
            // Hides the progress overlay, then dismisses the dialog unless the activity is
            // finishing.
            if (!getActivity().isFinishing()) {
                dismiss();
            }
        }
    }

    private void showError(String reason) {
        // Shows the message in a separate dialog, and only while the fragment is attached. Width
        // follows screenType: "1" gives 80%, "2" 60% and anything else 50%. For example, 1080 px
        // with type "1" gives 864 px.
        if(isAdded()){
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.error_layout);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView error = dialog.findViewById(R.id.txt_error_message);
            LinearLayout dismiss = dialog.findViewById(R.id.layout_dismiss);
            error.setText(reason);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            if (screenType.equalsIgnoreCase("1")) {
                dialog.getWindow().setLayout((int) (width * .8), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (screenType.equalsIgnoreCase("2")) {
                dialog.getWindow().setLayout((int) (width * .6), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                dialog.getWindow().setLayout((int) (width * .5), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();

            // The dismiss layout closes only this error dialog, never the login dialog.
            dismiss.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
       }
    }

    private void startLoginRequest(LoginDetailsNew loginDetails) {

        // Used by password login, and unlike loginIfConnected it has no null check on the request.
        if (CommonUtils.isMobileOrWifiConnected(getContext())) {

            new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginDetails);
        } else {

            Toast.makeText(getContext(), "Oops! Cannot connect to server \\n Please check your connection and Refresh", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadStores() {
        // Fetches the store list for the registration country spinner, then fills the spinner and
        // preselects the current country.
        new AsyncTask<Void,Void,ArrayList>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList doInBackground(Void... params) {

                        storeList.clear();
                        if (storeList == null || storeList.size() == 0) {
                            try {
                                // A null or empty response leaves storeList empty, which
                                // onPostExecute treats as a failure. Exceptions are printed.
                                List arrayList = (List) ApiClientFactory.createMagServicesApi2().getStores().execute().body();
                                if(arrayList!=null&&arrayList.size()>0){
                                    storeList =new ArrayList<>(arrayList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                return  storeList;
            }

            @Override
            protected void onPostExecute(ArrayList arrayList) {
                if (arrayList!=null &&arrayList.size() > 0) {

                    List<String> languages = new ArrayList<>();
                    int currentSelection = 0;

                    // Builds the spinner labels from store names in list order. currentSelection
                    // becomes the index of the last store whose country code matches countryCode,
                    // or 0 if none matches.
                    if (storeList != null && storeList.size() > 0) {
                        int count=0;
                        for (Stores storesList : (ArrayList<Stores>) storeList) {
                            if(storesList.getCountry_code().equalsIgnoreCase(countryCode)) {
                                currentSelection = count;
                            }
                            languages.add(storesList.getStore_name());
                            count++;
                        }
                    }

                    if (languages.size() > 0) {
                        if (getActivity() != null) {
                            storeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, languages);
                            storeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            countrySpinner.setAdapter(storeAdapter);
                            countrySpinner.setSelection(currentSelection);
                            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Maps the chosen position back to storeList, which works
                                    // because the labels were built in the same order.
                                    countryCode = ((Stores) storeList.get(position)).getCountry_code();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }

                    // The spinner replaces the progress layout only on success. On failure the
                    // error is shown and the progress layout stays.
                    countryProgressLayout.setVisibility(View.GONE);
                    countrySpinner.setVisibility(View.VISIBLE);
                } else {
                    showError("Please try again after sometime we are unable show countries !!!");
                }
            };
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the questionnaire answers, keyed by question id, together with the request fields
     * below. Both outcomes then finish the login.
     */
    private void submitEmailPreferences2(final HashMap answersMap){

        try{
            showOtpPanel();

            String referrerCode= "";
            SharedPreferences referralCodePrefs = appContext.getSharedPreferences("referral",Context.MODE_PRIVATE);
            if(referralCodePrefs!=null) {
                referrerCode = referralCodePrefs.getString("referrer", "");
            }

            String version = "";
            try {
                PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String mgzdevid = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            PrefsManager settings = PrefsManager.getInstance(appContext);
            String deviceToken = settings.getString("reg_id", "0");

            // Uses the encoded server id from LoginTask and the current countryCode. Setting
            // pendingLogin to type "6" makes handleLoginSuccess report a plain login and tell the
            // listener false.
            answersMap.put("type", "6");
            answersMap.put("uid", rawUserId);
            answersMap.put("cc",countryCode);
            answersMap.put("dev", "android");
            answersMap.put("ctp", clevertapId);
            pendingLogin.setType("6");
            answersMap.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);
            answersMap.put("isLib", "0");
            answersMap.put("udid", mgzdevid);
            answersMap.put("referrer", referrerCode);
            answersMap.put("app", "mynewsstand");
            answersMap.put("token", deviceToken);
            answersMap.put("app_version", version);
            answersMap.put("package_name", appContext.getPackageName());
            answersMap.put("version_code", String.valueOf(14));

            ApiServices servicesApi = ApiClientFactory.createServicesApi();
            Call checklistCall=servicesApi.submitEmailPreferences(answersMap);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread.
            checklistCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {

                    // Every path calls handleLoginSuccess, so a failed submission never blocks the
                    // login.
                    if(response!=null){
                        hideOtpPanel();
                        handleLoginSuccess(pendingLogin,pendingUser);
                    }else{
                        handleLoginSuccess(pendingLogin,pendingUser);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    t.printStackTrace();
                    hideOtpPanel();
                    handleLoginSuccess(pendingLogin,pendingUser);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The adapter passes the full list and the number of answered items. For example, with 3
     * questions and 2 answered, emailAnswers stays empty and the continue button keeps showing the
     * error.
     */
    @Override
    public void onPreferencesValidated(List updatedList, int count_1) {

        emailAnswers.clear();
        if(count_1== updatedList.size()){
            emailAnswers.addAll(updatedList);
        }else{
            showError("Please scroll to fill all fields");
        }

    }

    public interface LoginStateListener{
        /**
         * Receives true for a sign-in and false for a newly created account, including one that
         * finished the questionnaire.
         */
        void onLoginStateChanged(boolean isLoggedIn);
    }

    private void hideKeyboard() {

        View view = rootView;
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so it works whichever field currently has focus.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    public void sendOtpToEmail(){

        // Requests an OTP through the same endpoint as checkEmailExists, with the eighth argument
        // "1" and the trimmed email from the OTP panel. The progress panel is shown before the
        // request and hidden when it ends.
        new AsyncTask<String, String, EmailExists>() {
            @Override
            protected EmailExists doInBackground(String... strings) {

                String emailString = DownloadPathUtils.encode(emailInput.getText().toString().trim());

                String version = "";
                try {
                    PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String mgzdevid = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                PrefsManager settings = PrefsManager.getInstance(appContext);
                String deviceToken = settings.getString("reg_id", "0");

                Call<EmailExists> checkEmailCall = ApiClientFactory.createNewsletterApi().checkEmailExistsOrNot(emailString, mgzdevid, deviceToken, "android", userDetails.getCountry_Code(), version,"","1","0", Build.MANUFACTURER + " " + Build.MODEL,"mynewsstand",appContext.getPackageName(),String.valueOf(14));

                EmailExists isUserStatus=null;
                try {
                    // Only IOException is caught, so any other failure while executing the call is
                    // not handled here.
                    isUserStatus = checkEmailCall.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return isUserStatus;
            }

            @Override
            protected void onPostExecute(EmailExists emailExists) {
                super.onPostExecute(emailExists);

                hideOtpPanel();
                // Status "1" means the code was sent. The verify panel opens with a message naming
                // the address, and the other statuses map to the same errors as checkEmailExists.
                if(emailExists!=null && emailExists.getStatus()!=null && emailExists.getStatus().equalsIgnoreCase("1")){
                    layoutPassword.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    otpSentTitle.setText("We just emailed a confirmation link and OTP to "+emailInput.getText().toString().trim()+". Click the link or enter the OTP below,and you'll be signed in");
                    verifyLayout.setVisibility(View.VISIBLE);
                }else if(emailExists!=null && emailExists.getStatus()!=null && emailExists.getStatus().equalsIgnoreCase("-1")){
                    showError("Email is empty");
                }else if(emailExists!=null && emailExists.getStatus()!=null && emailExists.getStatus().equalsIgnoreCase("-2")){
                    showError("Invalid email");
                }else if(emailExists!=null&& emailExists.getReason()!=null){
                    showError(emailExists.getReason());
                }else{
                    if(!getActivity().isFinishing()){
                        showError(getResources().getString(R.string.error_fetching));
                    }
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showOtpPanel();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean validateRegistration(){
        // Checks email, name, password and then length, showing only the first problem. For
        // example, a three-character password such as "abc" is rejected.
        boolean isValid=false;

        if (registerEmail.getText().toString().isEmpty()) {
            showError("Email id cannot be empty");
        }else if (registerName.getText().toString().isEmpty()) {
            showError("Name cannot be empty");
        } else if (registerPassword.getText().toString().isEmpty()) {
            showError("password cannot be empty");
        } else if(registerPassword.getText().toString().length()<4) {
            showError("Password should be minimum 4 characters");
        }else{
            isValid=true;
        }

        return isValid;
    }

    private boolean validateOtpLogin(){
        // Requires both the email and the OTP to be non-empty. The email format is checked
        // separately by the caller.
        boolean isValid=false;

        if (emailInput.getText().toString().isEmpty()) {
            showError("Email id cannot be empty");
        }else if (otpInput.getText().toString().isEmpty()) {
            showError("OTP cannot be empty");
        }else {
            isValid=true;
        }

        return isValid;
    }

    private boolean validatePasswordLogin(){
        // Only checks for empty fields, and the caller validates the email format afterwards.
        boolean isValid=false;
        if (passwordLoginEmail.getText().toString().isEmpty()) {
            showError("Email id cannot be empty");
        }else if (passwordLoginPassword.getText().toString().isEmpty()) {
            showError("Password cannot be empty");
        }else {
            isValid = true;
        }
        return isValid;
    }
}
