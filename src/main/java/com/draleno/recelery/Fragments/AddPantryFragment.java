/*
 * Shows the device's phone contacts alongside registered app users and lets the signed-in user
 * share their pantry with one of them at read-only ("0") or full ("1") access. onCreateView starts
 * two independent chains: a READ_CONTACTS request whose grant reads contacts on a worker thread
 * and then loads every user record to build the list, and checkSubTime, which loads the
 * subscription and then countAccess, which tallies existing shares and sets checkAccessCount. A
 * tapped row goes through itemclick and showDialog to statusFun. statusFun checks existing share
 * records, writes a sharedUser_info entry, shows a confirmation and notifies the recipient. The
 * access limits in showDialog rely on the fields that the subscription chain fills.
 */
package com.draleno.recelery.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Adapters.FetchContactsAdapter;
import com.draleno.recelery.Models.FetchContact;
import com.draleno.recelery.Models.UserInfo;
import com.draleno.recelery.R;
import com.draleno.recelery.SendNotifications;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the adapter's click callback so that each tapped contact row arrives in itemclick
 * with that user's entry from mMap.
 */
public class AddPantryFragment extends Fragment implements FetchContactsAdapter.OnItemClick {

    private OnFragmentInteractionListener mListener;

    private RecyclerView rvUsers;
    private SearchView searchItem;
    private Button save;
    private TextView name;
    private ArrayList<FetchContact> fetchContacts;
    private FetchContactsAdapter adapter;
    private ArrayList<UserInfo> users;
    /**
     * Maps a phone string, as stored in user_info, to a map holding "userID" and "accountDeleted".
     * A later record with the same phone overwrites an earlier one.
     */
    Map<String, Map<String, String>> mMap = new HashMap<>();

    public static AddPantryFragment newInstance() {
        return new AddPantryFragment();
    }

    Dialog dialogStatus;

    public ImageView ivBack;
    public LinearLayout llProgress;
    public ProgressBar progressBarTop;

    /**
     * Number of this user's existing read-only shares, summed over acceptedUser_info and
     * sharedUser_info by countAccess. Outside an active subscription, fewer than 2 are needed for
     * another read-only share.
     */
    int readCount = 0;
    /**
     * Number of existing full-access shares. Outside an active subscription, one share already
     * blocks another.
     */
    int fullCount = 0;
    /**
     * Stays false until both countAccess scans finish. Until then the access buttons only show
     * "Please wait...".
     */
    boolean checkAccessCount = false;
    /**
     * Purchase time in epoch milliseconds from subscription_details. It stays 0 when none is
     * stored.
     */
    long purchaseTime = 0;
    /**
     * Product id from subscription_details. Only "one_month" and "one_year" grant a period, so the
     * empty default always falls into the limited branch.
     */
    String productId = "";
    public String userImage, userName;
    /**
     * Read when the fragment is constructed, so a user must already be signed in, or getUid is
     * called on null.
     */
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

    public void onCreate(Bundle savedInstanceState) {
        // The lists are created here, before the view exists, so the contact thread and the
        // adapter always find non-null lists.
        users = new ArrayList<>();
        fetchContacts = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_pantry, container, false);
        rvUsers = view.findViewById(R.id.rvUsers);
        searchItem = view.findViewById(R.id.search);
        save = view.findViewById(R.id.save);
        name = view.findViewById(R.id.searchName);
        ivBack = view.findViewById(R.id.iv_back_cu);
        progressBarTop = view.findViewById(R.id.progress_top);
        llProgress = view.findViewById(R.id.ll_progress);

        // The progress views stay visible until checkContact builds the adapter. If contacts
        // permission is denied, they are never hidden.
        llProgress.setVisibility(View.VISIBLE);
        progressBarTop.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow replaces this fragment with InviteListFragment without adding to
                // the back stack.
                InviteListFragment fragment = new InviteListFragment();
                FragmentTransaction fragmentTransaction =
                        ((AppCompatActivity)v.getContext()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        });
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("user_info").child(userId);
        // A persistent listener fires once with the current record and again on every change, so
        // userName and userImage follow later edits.
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot ds : snapshot.getChildren()) {
                    if (ds != null) {
                        // Both values come from the parent snapshot, so each pass assigns the same
                        // name and image. The loop only matters in that a record with no children
                        // leaves them null, which statusFun reports as a connection problem.
                        userName = (String) snapshot.child("name").getValue();
                        userImage = (String) snapshot.child("image").getValue();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        searchItem.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is null until checkContact's callback creates it, so typing before
                // the list loads filters nothing.
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }
        });

        // Runs independently of checkSubTime. The contact list and the access counts can finish in
        // either order.
        requestReadContactsPermission();
        checkSubTime();

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void itemclick(Map<String, String> map) {
        String str = map.get("accountDeleted");
        if(Boolean.parseBoolean(str)){
           new AlertDialog.Builder(getActivity())
                    .setTitle("Alert!")
                    .setMessage("This user account has been deleted now, Sory for inconvenience.")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).show();
        }else {
            showDialog(map.get("userID"));
        }
    }

    /**
     * contact_id is the recipient's uid from mMap. It is used as the child key under
     * sharedUser_info and acceptedUser_info.
     */
    public void showDialog(String contact_id) {
        dialogStatus = new Dialog(getActivity());
        dialogStatus.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogStatus.setCancelable(true);
        dialogStatus.setContentView(R.layout.dialog_read_write);

        TextView tvCancel = dialogStatus.findViewById(R.id.tv_cancel);
        TextView tvReadOnly = dialogStatus.findViewById(R.id.tv_read_only);
        TextView tvFullAccess = dialogStatus.findViewById(R.id.tv_fullAcces);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogStatus.dismiss();
            }
        });

        tvReadOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Read-only rules: within the purchased period the share always proceeds;
                    // otherwise it proceeds only while readCount is under 2, else the user is sent
                    // to SubscriptionActivity. For example, a one_month purchase made 40 days ago
                    // ended about 10 days ago, so readCount 2 redirects while readCount 1 shares.
                    if (checkAccessCount) {
                        Calendar currentCal = Calendar.getInstance();
                        long currentTime = currentCal.getTimeInMillis();

                        // The calendar is reused: it now holds the purchase time, and the
                        // product's length is added to get the end of the period, which is
                        // compared with the current time taken above.
                        currentCal.setTimeInMillis(purchaseTime);

                        if (productId.equals("one_month")) {
                            currentCal.add(Calendar.MONTH, 1);
                            if (currentTime > currentCal.getTimeInMillis()) {
                                if (readCount < 2) {
                                    statusFun("0", contact_id);
                                } else {
                                    dialogStatus.dismiss();
                                    startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                                }
                            } else {
                                statusFun("0", contact_id);
                            }
                        } else if (productId.equals("one_year")) {
                            currentCal.add(Calendar.YEAR, 1);
                            if (currentTime > currentCal.getTimeInMillis()) {
                                if (readCount < 2) {
                                    statusFun("0", contact_id);
                                } else {
                                    dialogStatus.dismiss();
                                    startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                                }
                            } else {
                                statusFun("0", contact_id);
                            }
                        } else {
                            // Any other product id, including the empty default, has no period and
                            // always checks the count.
                            if (readCount < 2) {
                                statusFun("0", contact_id);
                            } else {
                                dialogStatus.dismiss();
                                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
                    }
            }
        });

        tvFullAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same structure as read-only, but full access allows only one share outside a
                // subscription. With fullCount 1 and an expired one_year purchase, the user goes
                // to SubscriptionActivity.
                if (checkAccessCount) {
                    Calendar currentCal = Calendar.getInstance();
                    long currentTime = currentCal.getTimeInMillis();

                    currentCal.setTimeInMillis(purchaseTime);

                    if (productId.equals("one_month")) {
                        currentCal.add(Calendar.MONTH, 1);
                        if (currentTime > currentCal.getTimeInMillis()) {
                            if (fullCount < 1) {
                                statusFun("1", contact_id);
                            } else {
                                dialogStatus.dismiss();
                                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                            }
                        } else {
                            statusFun("1", contact_id);
                        }
                    } else if (productId.equals("one_year")) {
                        currentCal.add(Calendar.YEAR, 1);
                        if (currentTime > currentCal.getTimeInMillis()) {
                            if (fullCount < 1) {
                                statusFun("1", contact_id);
                            } else {
                                dialogStatus.dismiss();
                                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                            }
                        } else {
                            statusFun("1", contact_id);
                        }
                    } else {
                        if (fullCount < 1) {
                            statusFun("1", contact_id);
                        } else {
                            dialogStatus.dismiss();
                            startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialogStatus.show();

    }

    public void dialogSharedPantry() {
        final Dialog dialog = new Dialog(getActivity());
        // Screen width in pixels. The dialog is sized to six sevenths of it by integer division,
        // so 1080 gives 925.
        int width = getResources().getDisplayMetrics().widthPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.dialog_read);
        TextView tvOk = dialog.findViewById(R.id.tv_ok);

        dialog.getWindow().setLayout(6 * width / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyPantryFragment fragment = new MyPantryFragment();
                // Confirming the share opens MyPantryFragment and adds the transaction to the back
                // stack, so back returns here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment, "findThisFragment").addToBackStack(null).commit();
            }
        });


    }

    /**
     * status is "0" for read-only or "1" for full access. Share entries are keyed by the owner's
     * userName under the recipient's id, so the name must have loaded first.
     */
    void statusFun(String status, String contact_id) {
            DatabaseReference databaseReferenceCheck = FirebaseDatabase.getInstance().getReference("sharedUser_info").child(contact_id);
            databaseReferenceCheck.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(userName != null) {
                    // A pending entry in sharedUser_info for this owner blocks any new share,
                    // whatever its level.
                    if (snapshot.child(userName).exists()) {
                        dialogStatus.dismiss();
                        Toast.makeText(getActivity(), "You can not share pantry again!", Toast.LENGTH_SHORT).show();
                    } else {
                        DatabaseReference databaseReferenceCheck2 = FirebaseDatabase.getInstance().getReference("acceptedUser_info").child(contact_id);
                        databaseReferenceCheck2.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                // An accepted share blocks only a request for the same level. A
                                // different level, for example a switch from "0" to "1", writes a
                                // new pending entry.
                                if (snapshot2.child(userName).exists()) {
                                    // String.valueOf turns a missing value into "null", which
                                    // never equals "0" or "1", so such an entry does not block.
                                    String current_status = String.valueOf(snapshot2.child(userName).child("read_Write").getValue());
                                    dialogStatus.dismiss();
                                    if (current_status.equals(status)) {
                                        Toast.makeText(getActivity(), "You can not share pantry again!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The four fields are written with separate setValue
                                        // calls, not as one update, and the confirmation and
                                        // notification follow without waiting for them.
                                        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("sharedUser_info").child(contact_id).child(userName);
                                        dialogStatus.dismiss();
                                        databaseReference.child("ownerName").setValue(userName);
                                        databaseReference.child("ownerId").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                        databaseReference.child("read_Write").setValue(status);
                                        databaseReference.child("userImg").setValue(userImage);
                                        dialogSharedPantry();
                                        sendNotification(contact_id, userName);
                                    }
                                } else {
                                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("sharedUser_info").child(contact_id).child(userName);
                                    dialogStatus.dismiss();
                                    databaseReference.child("ownerName").setValue(userName);
                                    databaseReference.child("ownerId").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    databaseReference.child("read_Write").setValue(status);
                                    databaseReference.child("userImg").setValue(userImage);
                                    dialogSharedPantry();
                                    sendNotification(contact_id, userName);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                }else {
                    // userName is null when the live user_info listener has not delivered yet, so
                    // the share is refused with this message.
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

    }

    private void requestReadContactsPermission() {
        // Request code 111 is what onRequestPermissionsResult checks for.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 111);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which arrives when the request is interrupted, is treated the
        // same as a denial.
        if (requestCode == 111 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Contact queries can be slow, so they run off the main thread. The list is built
            // later in checkContact's database callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchPhoneContacts();
                }
            }).start();
        } else {
            Toast.makeText(getActivity(), "Contact read permissions are not granted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception in the query, including a null cursor, is caught, and checkContact still runs
     * with whatever contacts were gathered.
     */
    final void fetchPhoneContacts() {
        int isDistinct = 0;
        try {
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // Only contacts flagged as having a phone number get a second query for their
                    // phone rows, matched by CONTACT_ID.
                    if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        Cursor cp = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                        while (cp.moveToNext()) {
                            String number = cp.getString(cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // The first number seeds the empty list. The loop below then finds it
                            // equal and leaves isDistinct at 0, so it is not added twice.
                            if (fetchContacts.size() == 0) {
                                fetchContacts.add(new FetchContact(contactName, number, contactId));
                            }
                            // Add the number only if no stored contact has it yet
                            for (int i = 0; i < fetchContacts.size(); i++) {
                                // isDistinct ends at 1 only if no stored number, after trimming,
                                // equals the new one, and the loop stops at the first match. Only
                                // stored numbers are trimmed, so a stored " 12345 " matches an
                                // incoming "12345", but an incoming " 12345" does not match.
                                if (!(fetchContacts.get(i).getNumber().trim().equals(number))) {
                                    isDistinct = 1;
                                } else {
                                    isDistinct = 0;
                                    break;
                                }
                            }
                            if (isDistinct == 1) {
                                fetchContacts.add(new FetchContact(contactName, number, contactId));
                            }
                        }
                        cp.close();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Called on the worker thread. It only registers a listener, and the list views are set up
        // in that listener's callback.
        checkContact();
    }

    /* Fetch App contacts */
    public void checkContact() {
        // Reads the whole user_info node once to learn which phone numbers belong to app users.
        FirebaseDatabase.getInstance().getReference("user_info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // String.valueOf stores a missing phone as "null", so every record gets a key.
                    String phone = String.valueOf(ds.child("phone").getValue());
                    String uid = String.valueOf(ds.child("id").getValue());
                    Map<String, String> user = new HashMap<>();
                    user.put("userID", uid);
                    // Defaults to "false", replaced by the stored value's string form when the
                    // record has a non-null accountDeleted.
                    user.put("accountDeleted", "false");
                    if(ds.hasChild("accountDeleted")) {
                        if (ds.child("accountDeleted").getValue() != null) {
                            String str = "" + ds.child("accountDeleted").getValue();
                            user.put("accountDeleted", str);
                        }
                    }

                    mMap.put(phone, user);
                }
                // The adapter receives both the device contacts and the phone-keyed user map, with
                // this fragment as its click target.
                adapter = new FetchContactsAdapter(fetchContacts, getContext(), mMap, AddPantryFragment.this);
                rvUsers.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvUsers.setAdapter(adapter);
                llProgress.setVisibility(View.GONE);
                progressBarTop.setVisibility(View.GONE);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    void countAccess() {
        // Each node is read two levels deep: recipient id, then the share entries under it. Only
        // entries whose ownerId equals the current uid are counted.
        FirebaseDatabase.getInstance().getReference("acceptedUser_info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot ds : snapshot.getChildren()) {
                    for (DataSnapshot ds1 : ds.getChildren()) {
                        if (ds1.child("ownerId").getValue().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        ) {
                            if (ds1.child("read_Write").getValue().toString().equals("0")) {
                                // For example, two read-only entries here and one full entry in
                                // sharedUser_info give readCount 2 and fullCount 1, so outside a
                                // subscription both buttons redirect.
                                readCount = readCount + 1;
                            } else if (ds1.child("read_Write").getValue().toString().equals("1")) {
                                fullCount = fullCount + 1;
                            }
                        }
                    }
                }
                // The pending shares are scanned only after the accepted ones, so both tallies are
                // complete when checkAccessCount is set.
                FirebaseDatabase.getInstance().getReference("sharedUser_info").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            for (DataSnapshot ds1 : ds.getChildren()) {
                                if (ds1.child("ownerId").getValue().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                    if (ds1.child("read_Write").getValue().toString().equals("0")) {
                                        readCount = readCount + 1;
                                    } else if (ds1.child("read_Write").getValue().toString().equals("1")) {
                                        fullCount = fullCount + 1;
                                    }
                                }
                            }
                        }
                        // The flag is set only on success. A cancelled read here or in the first
                        // scan leaves the buttons showing "Please wait..." indefinitely.
                        checkAccessCount = true;
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    void checkSubTime() {
        // Loads the current user's subscription details once, before counting existing shares.
        FirebaseDatabase.getInstance().getReference("subscription_details").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.child("purchase_time").getValue() != null) {
                    // purchase_time is parsed from its string form as epoch milliseconds. A
                    // non-numeric value throws NumberFormatException inside the callback.
                    purchaseTime = Long.parseLong(snapshot.child("purchase_time").getValue().toString());
                }
                if (snapshot.child("product_id").getValue() != null) {
                    productId = snapshot.child("product_id").getValue().toString();
                }
                // Counting is chained after the subscription load, so showDialog never sees
                // checkAccessCount true with the subscription fields still unset.
                countAccess();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * The userId parameter is the recipient and shadows the field. userName is the sender's
     * display name used in the message.
     */
    public void sendNotification(String userId, String userName) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("user_info").child(userId);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String access_level = "pantry_invite";
                String title = "Received Pantry Invite Request.";
                String message = "You have received a pantry share request from " + userName + ".";
                // The recipient's deviceToken decides delivery. When it is missing or empty, no
                // notification is sent and no error is shown.
                String deviceTokenId = (String) snapshot.child("deviceToken").getValue();

                if (deviceTokenId != null && !deviceTokenId.isEmpty()) {
                    // SendNotifications receives the token, the recipient id, the "pantry_invite"
                    // type tag, the title and the message.
                    SendNotifications sendNotifications = new SendNotifications(deviceTokenId, userId, access_level, title, message);
                    sendNotifications.execute();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
