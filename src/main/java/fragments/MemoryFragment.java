/*
 * Manages a family plan: reads the local user, asks the server for the plan's members, and lets
 * the user invite or remove members. updateUserDetails is the centre of the flow. It clears the
 * member rows and stops with a sign-in hint for a user without an e-mail. Otherwise it enqueues
 * getChild, whose reply toggles the invite area and the Gold button and adds one row per member.
 * Invites go through insertChild and are reported to the host, which feeds them back through
 * updateItem. Removals call parentCancel and then reload everything through refresh.
 */
package fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.models.FamilySharing;
import com.evrorex.mynewstand.models.Flag;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.CommonUtils;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import storage.DatabaseHelper;

/**
 * The settings screen's family sharing tab: a user with a family plan sees the members it is
 * shared with, invites one by e-mail (InsertChild) and removes one (CancelSubscription); a user
 * without one is offered Gold.
 */
public class MemoryFragment extends Fragment {

    /** What the tab asks of its host. */
    public interface MemoryListener {
        void onBackRequested();

        void onGoldPaymentRequested();

        /** A member's entry changed on the server: the host hands it back through updateItem. */
        void onMemoryItemUpdated(String id, String state);

        /**
         * Shown by the Gold button, instead of the Gold payment, for users that CommonUtils
         * reports as Vodafone referrals.
         */
        void showVodafoneDialog();
    }

    /**
     * Null when the host activity doesn't implement MemoryListener; every use checks for that.
     */
    private MemoryListener listener;
    /**
     * Set by updateUserDetails; invite and remove read the user id, uuid and country code from it.
     */
    private UserDetails userDetails;
    private TextView statusText;
    private LinearLayout membersLayout;
    private LinearLayout inviteLayout;
    private EditText emailInput;
    private Button goldButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MemoryListener) {
            listener = (MemoryListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memory, container, false);
        statusText = view.findViewById(R.id.txt_family_status);
        membersLayout = view.findViewById(R.id.layout_family_members);
        inviteLayout = view.findViewById(R.id.layout_family_invite);
        emailInput = view.findViewById(R.id.edt_family_email);
        goldButton = view.findViewById(R.id.btn_family_gold);
        view.findViewById(R.id.btn_family_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite(emailInput.getText().toString().trim());
            }
        });
        goldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (CommonUtils.isVodafoneReferral(getActivity())) {
                    listener.showVodafoneDialog();
                } else {
                    listener.onGoldPaymentRequested();
                }
            }
        });
        view.findViewById(R.id.btn_family_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackRequested();
                }
            }
        });
        // Starts the first server read as soon as the views exist; without it the tab stays empty
        // until refresh is called.
        refresh();
        return view;
    }

    /** Reads the user again and lists the members the server holds. */
    public void refresh() {
        // A detached fragment has no context for the database or the device id, so nothing is
        // read.
        if (getActivity() == null) {
            return;
        }
        DatabaseHelper database = new DatabaseHelper(getActivity());
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        updateUserDetails(database.getUserDetails());
    }

    /** Shows the family plan of this user. */
    public void updateUserDetails(UserDetails details) {
        userDetails = details;
        // Before the views exist only the user is stored; onCreateView's refresh reads and draws
        // it again.
        if (statusText == null) {
            return;
        }
        // Old rows are cleared at once, so the list stays empty while the request runs.
        membersLayout.removeAllViews();
        if (userDetails == null || userDetails.getUsrEmail() == null || userDetails.getUsrEmail().isEmpty()) {
            statusText.setText(R.string.family_sign_in);
            inviteLayout.setVisibility(View.GONE);
            goldButton.setVisibility(View.GONE);
            return;
        }
        // Sends the user id, ANDROID_ID, uuid, the literal platform "android", the OS release and
        // the country code.
        ApiClientFactory.createServicesApi().getChild(userDetails.getUserID(), deviceId(), userDetails.getUuID(), "android",
                Build.VERSION.RELEASE, userDetails.getCountry_Code()).enqueue(new Callback<FamilySharing>() {
            @Override
            public void onResponse(Call<FamilySharing> call, Response<FamilySharing> response) {
                FamilySharing family = response.body();
                if (!isAdded()) {
                    return;
                }
                // Only status "1" means the user has a plan: the invite area then shows and the
                // Gold button hides. Otherwise the reverse happens, and the status line shows the
                // server message or the generic error. For example, status "0" with a null message
                // shows some_thing_went_wrong and the Gold button.
                boolean hasPlan = family != null && "1".equals(family.getStatus());
                statusText.setText(hasPlan ? getString(R.string.family_members) : family != null && family.getMsg() != null
                        ? family.getMsg() : getString(R.string.some_thing_went_wrong));
                inviteLayout.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
                goldButton.setVisibility(hasPlan ? View.GONE : View.VISIBLE);
                // A plan with a null child list shows the header and no rows.
                if (hasPlan && family.getChild() != null) {
                    for (FamilySharing.Child child : family.getChild()) {
                        addMemberRow(child.getCuid(), child.getEmail(), child.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(Call<FamilySharing> call, Throwable t) {
                AppLog.error("MemoryFragment", "family list failed: " + t);
                if (isAdded()) {
                    statusText.setText(R.string.some_thing_went_wrong);
                }
            }
        });
    }

    /** Shows a member's new state; a member not listed yet is added. */
    public void updateItem(String id, String state) {
        if (membersLayout == null) {
            return;
        }
        View row = membersLayout.findViewWithTag(id);
        if (row == null) {
            addMemberRow(id, id, state);
        } else {
            ((TextView) row.findViewById(R.id.txt_family_member)).setText(id + " · " + state);
        }
    }

    /**
     * Inflates the row without attaching it, so it can be tagged and wired before addView. The
     * remove button captures this row's id and e-mail.
     */
    private void addMemberRow(final String id, final String email, String state) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.family_member_item, membersLayout, false);
        row.setTag(id);
        ((TextView) row.findViewById(R.id.txt_family_member)).setText(email + " · " + state);
        row.findViewById(R.id.btn_family_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(id, email);
            }
        });
        membersLayout.addView(row);
    }

    private void invite(final String email) {
        // Only an address matching Android's e-mail pattern is sent; anything else, including an
        // empty field, shows invalid_email.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            statusText.setText(R.string.invalid_email);
            return;
        }
        ApiClientFactory.createServicesApi().insertChild(userDetails.getUserID(), email, deviceId(), userDetails.getUuID(),
                "android", Build.VERSION.RELEASE, userDetails.getCountry_Code(), "0").enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                // On flag "1" the field is cleared and the host gets the e-mail with the invited
                // text; any other reply shows family_invite_failed.
                if (isAdded() && response.body() != null && "1".equals(response.body().getFlag())) {
                    emailInput.setText("");
                    if (listener != null) {
                        listener.onMemoryItemUpdated(email, getString(R.string.family_member_invited));
                    }
                } else if (isAdded()) {
                    statusText.setText(R.string.family_invite_failed);
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                if (isAdded()) {
                    statusText.setText(R.string.some_thing_went_wrong);
                }
            }
        });
    }

    private void remove(String memberId, String email) {
        // Passes the member id, "1", the member's e-mail and the device details to parentCancel.
        ApiClientFactory.createServicesApi().parentCancel(memberId, "1", email, deviceId(), userDetails.getUuID(),
                "android", Build.VERSION.RELEASE, userDetails.getCountry_Code()).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                // Any response, including an error body, reloads the user and the member list;
                // refresh itself returns early when detached.
                refresh();
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                if (isAdded()) {
                    statusText.setText(R.string.some_thing_went_wrong);
                }
            }
        });
    }

    /**
     * Reads ANDROID_ID through the activity's content resolver, so it must only be called while
     * the fragment is attached.
     */
    private String deviceId() {
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
