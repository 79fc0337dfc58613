/*
 * Tests the sharing features end to end under Robolectric: inviting phone contacts to a pantry,
 * accepting and listing pantries shared with full or read access, friend requests, and named
 * shared pantries with chosen members. Tests seed the store through user, request, share and
 * foodItem, put phone contacts into the Contacts provider, then drive RCActivity screens and
 * assert on fragments, rows, dialogs, toasts and stored paths. Several tests switch the signed-in
 * user with signInAs to play both sides of an invite or a request. Pushes go through the
 * StubBackend, whose recorded pushes carry the device-token-<uid> value that user() writes.
 */
package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.draleno.recelery.GroceryJobsTest.swipeLeft;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Fragments.AddPantryFragment;
import com.draleno.recelery.Fragments.ChooseUserForInviteFragment;
import com.draleno.recelery.Fragments.FriendsInviteFragment;
import com.draleno.recelery.Fragments.InviteListFragment;
import com.draleno.recelery.Fragments.ManageContactsFragment;
import com.draleno.recelery.Fragments.MyPantryShowFragment;
import com.draleno.recelery.Fragments.PantryInfoFragment;
import com.draleno.recelery.Fragments.SharedPantriesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StubBackend;

/** A tall screen, so every row of the short lists is laid out. */
@Config(qualifiers = "h1600dp")
public class SharingJobsTest extends AppTestBase {

    @Test
    public void job13_sharePantryWithContacts() throws Exception {
        user("friend02", "Jo Friend", "+1 555-555-0102");
        // The user's number and the contact's number are written differently, yet the contact is
        // matched to the user: Jo gets the pantry invite button, and Pat, who has no user record,
        // does not.
        contacts("Jo Friend", "(555) 555-0102", "Pat Outside", "+15555550199");
        StubBackend backend = backend();
        RCActivity rc = startRC("pantry");
        click(rc.findViewById(R.id.share));
        assertTrue(shown(rc) instanceof InviteListFragment);
        click(rc.findViewById(R.id.iv_add_user));
        assertTrue(shown(rc) instanceof AddPantryFragment);
        // Contacts are read after the screen opens, so the test waits for a row.
        await(() -> viewWithText(rc, "Pat Outside") != null);

        View pat = listRow(viewWithText(rc, "Pat Outside"));
        // A contact who is not a user can only be invited to the app, through a share chooser.
        click(pat.findViewById(R.id.btn_invite));
        Intent chooser = shadowOf(rc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(View.GONE, pat.findViewById(R.id.btn_pantry_invite).getVisibility());

        View jo = listRow(viewWithText(rc, "Jo Friend"));
        assertEquals(View.VISIBLE, jo.findViewById(R.id.btn_pantry_invite).getVisibility());
        click(jo.findViewById(R.id.btn_pantry_invite));
        // Read only writes the share under the receiver's id and the owner's name, with read_Write
        // "0".
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_read_only));
        assertEquals("Alex Morgan", get("sharedUser_info/friend02/Alex Morgan/ownerName"));
        assertEquals(UID, get("sharedUser_info/friend02/Alex Morgan/ownerId"));
        assertEquals("0", get("sharedUser_info/friend02/Alex Morgan/read_Write"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        Map<String, Map<String, Object>> inbox = (Map<String, Map<String, Object>>) get("notifications/friend02");
        // The receiver also gets a pantry_invite entry in notifications and one push to their
        // token.
        assertEquals("pantry_invite", inbox.values().iterator().next().get("type"));
        await(() -> backend.pushes.size() == 1);
        assertEquals("device-token-friend02", backend.pushes.get(0).get("to"));

        foodItem("pantry_items", "p1", UID, "Salt", "Pantry");
        signInAs("friend02"); // the contact accepts under Profile → Contacts, then opens the shared pantry
        RCActivity contact = startRC(null);
        click(contact.findViewById(R.id.nav_profile));
        click(contact.findViewById(R.id.btn_contacts));
        // Tapping the invite accepts it: the share leaves sharedUser_info and is kept under
        // acceptedUser_info with the same access.
        click(listRow(viewWithText(contact, "Alex Morgan's Invite")));
        assertNull(viewWithText(contact, "Alex Morgan's Invite"));
        assertNull(get("sharedUser_info/friend02/Alex Morgan"));
        assertEquals("0", get("acceptedUser_info/friend02/Alex Morgan/read_Write"));
        click(contact.findViewById(R.id.nav_pantry));
        click(contact.findViewById(R.id.show_list));
        // Read-only pantries are listed under the Read Access tab.
        click(viewWithText(contact, "Read Access"));
        click(listRow(viewWithText(contact, "Alex Morgan's Pantry")));
        // Opening the shared pantry shows the owner's item.
        assertNotNull(viewWithText(contact, "Salt"));
    }

    @Test
    public void job14_pantriesSharedWithMe() {
        // Each share names an owner, the owner's name and the access: "1" for full, "0" for read
        // only.
        share(UID, "friend01", "Sam Lee", "1");
        share(UID, "friend05", "Dee Full", "1");
        share(UID, "friend03", "Kim Park", "0");
        share(UID, "friend04", "Ann Read", "0");
        foodItem("pantry_items", "p1", "friend03", "Rice", "Pantry");
        foodItem("pantry_items", "p2", "friend01", "Oats", "Pantry");
        foodItem("pantry_items", "p3", UID, "Salt", "Pantry");
        foodItem("pantry_items", "p4", "friend04", "Beans", "Pantry");
        RCActivity rc = startRC("pantry");
        click(rc.findViewById(R.id.show_list));
        assertTrue(shown(rc) instanceof InviteListFragment);
        RecyclerView full = rc.findViewById(R.id.recycler_view_full), read = rc.findViewById(R.id.recycler_view_read);
        // The full-access list is ordered by name, not by the order of sharing.
        assertEquals(List.of("Dee Full's Pantry", "Sam Lee's Pantry"), PantryJobsTest.texts(full, R.id.tv_name));

        swipeLeft(full, viewWithText(rc, "Sam Lee's Pantry"));
        // Confirming the swipe removes the pantry from acceptedUser_info and from the list.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dilog_ok));
        assertEquals("Sam Lee removed!", ShadowToast.getTextOfLatestToast());
        assertNull(get("acceptedUser_info/" + UID + "/Sam Lee"));
        assertEquals(List.of("Dee Full's Pantry"), PantryJobsTest.texts(full, R.id.tv_name));

        click(viewWithText(rc, "Read Access"));
        assertEquals(List.of("Ann Read's Pantry", "Kim Park's Pantry"), PantryJobsTest.texts(read, R.id.tv_name));
        swipeLeft(read, viewWithText(rc, "Ann Read's Pantry"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dilog_ok));
        assertEquals(List.of("Kim Park's Pantry"), PantryJobsTest.texts(read, R.id.tv_name));
        // Opening a read-access pantry shows only that owner's items, not mine or another owner's.
        click(listRow(viewWithText(rc, "Kim Park's Pantry")));
        assertTrue(shown(rc) instanceof MyPantryShowFragment);
        assertNotNull(viewWithText(rc, "Rice"));
        assertNull(viewWithText(rc, "Oats"));
        assertNull(viewWithText(rc, "Salt"));
        assertNull(viewWithText(rc, "Beans"));
    }

    @Test
    public void sharedPantryCardsShowTheirOwnUnits() {
        share(UID, "friend03", "Kim Park", "0");
        foodItem("pantry_items", "p1", "friend03", "Beans", "Pantry");
        foodItem("pantry_items", "p2", "friend03", "Rice", "Pantry");
        // Only Rice gets its own container and measure.
        put("food_items/pantry_items/p2/valueContainer", "Bag(s)");
        put("food_items/pantry_items/p2/valueMeasure", "Pound(s)");
        RCActivity rc = startRC("pantry");
        click(rc.findViewById(R.id.show_list));
        click(viewWithText(rc, "Read Access"));
        click(listRow(viewWithText(rc, "Kim Park's Pantry")));
        // Bag(s) belongs to Rice, so units are bound per item.
        assertNotNull(viewWithText(rc, "Bag(s)"));

        put("food_items/pantry_items/p1", null); // the owner used the beans up: the cards are bound again
        assertNull(viewWithText(rc, "Beans"));
        assertNotNull(viewWithText(rc, "Rice"));
        // After the rebind, Rice's card still carries its own units rather than another card's.
        assertNotNull(viewWithText(rc, "Bag(s)"));
        assertNotNull(viewWithText(rc, "Pound(s)"));
    }

    @Test
    public void job14_listsShownAgainHoldEachPantryOnce() {
        share(UID, "friend01", "Sam Lee", "1");
        share(UID, "friend03", "Kim Park", "0");
        RCActivity rc = startRC("pantry");
        click(rc.findViewById(R.id.show_list));
        Fragment invite = shown(rc); // its view made again, as on coming back to it
        rc.getSupportFragmentManager().beginTransaction().detach(invite).commitNow();
        rc.getSupportFragmentManager().beginTransaction().attach(invite).commitNow();
        idle();
        // Each pantry appears once in its list after the view is rebuilt, not once per build.
        assertEquals(List.of("Sam Lee's Pantry"), PantryJobsTest.texts(rc.findViewById(R.id.recycler_view_full), R.id.tv_name));
        assertEquals(List.of("Kim Park's Pantry"), PantryJobsTest.texts(rc.findViewById(R.id.recycler_view_read), R.id.tv_name));
    }

    @Test
    public void job15_contactsAndFriendRequests() {
        user("friend02", "Jo Friend", "+15555550102");
        user("friend04", "Ben Ray", "+15555550104");
        // Ben and Cy have each asked me; Cy has no user record, only the request.
        request(UID, "friend04", "Ben Ray");
        request(UID, "friend05", "Cy Dee");
        RCActivity rc = startRC(null);
        click(rc.findViewById(R.id.nav_profile));
        click(rc.findViewById(R.id.btn_contacts));
        assertTrue(shown(rc) instanceof ManageContactsFragment);

        click(rc.findViewById(R.id.btn_choose_user));
        assertTrue(shown(rc) instanceof ChooseUserForInviteFragment);
        // The chooser leaves out the signed-in user.
        assertNull(viewWithText(rc, "Alex Morgan"));
        View jo = listRow(viewWithText(rc, "Jo Friend"));
        click(jo.findViewById(R.id.btn_sent_request));
        // Confirming writes the request under Jo's id and then mine, with my name, and hides the
        // send button on Jo's row.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertEquals("Sent Request successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(UID, get("requestSentUser_info/friend02/" + UID + "/ownerId"));
        assertEquals("Alex Morgan", get("requestSentUser_info/friend02/" + UID + "/ownerName"));
        assertEquals(View.GONE, jo.findViewById(R.id.btn_sent_request).getVisibility());

        click(rc.findViewById(R.id.iv_back));
        click(rc.findViewById(R.id.btn_friends_invite));
        assertTrue(shown(rc) instanceof FriendsInviteFragment);
        // Accepting Ben records him by name under acceptedRequest_info; declining Cy records
        // nothing.
        click(listRow(viewWithText(rc, "Ben Ray")).findViewById(R.id.btn_accept));
        click(listRow(viewWithText(rc, "Cy Dee")).findViewById(R.id.btn_decline));
        assertEquals("friend04", get("acceptedRequest_info/" + UID + "/Ben Ray/ownerId"));
        assertNull(get("acceptedRequest_info/" + UID + "/Cy Dee"));
        // With both requests answered, none are left pending under my id.
        assertNull(get("requestSentUser_info/" + UID));
        assertNull(viewWithText(rc, "Ben Ray"));
    }

    @Test
    public void sendersWithOneNameEachKeepTheirRequest() {
        user("friend02", "Jo Friend", "+15555550102");
        user("friend06", "Alex Morgan", "+15555550106"); // a second Alex Morgan
        // Each sender signs in and asks Jo in turn, so friend06 is still signed in after the loop.
        for (String sender : new String[]{UID, "friend06"}) {
            signInAs(sender);
            RCActivity rc = startRC(null);
            click(rc.findViewById(R.id.nav_profile));
            click(rc.findViewById(R.id.btn_contacts));
            click(rc.findViewById(R.id.btn_choose_user));
            click(listRow(viewWithText(rc, "Jo Friend")).findViewById(R.id.btn_sent_request));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        }
        // Requests are keyed by sender id, so two senders with the same name do not overwrite each
        // other.
        assertEquals(UID, get("requestSentUser_info/friend02/" + UID + "/ownerId"));
        assertEquals("friend06", get("requestSentUser_info/friend02/friend06/ownerId"));
        RCActivity again = startRC(null); // friend06 comes back: Jo is already asked
        click(again.findViewById(R.id.nav_profile));
        click(again.findViewById(R.id.btn_contacts));
        click(again.findViewById(R.id.btn_choose_user));
        assertEquals(View.GONE, listRow(viewWithText(again, "Jo Friend")).findViewById(R.id.btn_sent_request).getVisibility());

        signInAs("friend02");
        RCActivity rc = startRC(null);
        click(rc.findViewById(R.id.nav_profile));
        click(rc.findViewById(R.id.btn_contacts));
        click(rc.findViewById(R.id.btn_friends_invite));
        // Jo sees both requests, as two rows with the same name.
        assertEquals(2, withText(rc.getWindow().getDecorView(), "Alex Morgan").size());
        click(listRow(withText(rc.getWindow().getDecorView(), "Alex Morgan").get(0)).findViewById(R.id.btn_decline)); // friend06's, first by key
        // Declining removes only that sender's request.
        assertEquals(UID, get("requestSentUser_info/friend02/" + UID + "/ownerId"));
        assertNull(get("requestSentUser_info/friend02/friend06"));
    }

    @Test
    public void aFriendRequestWaitsForTheSendersName() {
        user("friend02", "Jo Friend", "+15555550102");
        put("user_info/" + UID, null); // signed in, but the sender's own record is not there (yet)
        RCActivity rc = startRC(null);
        click(rc.findViewById(R.id.nav_profile));
        click(rc.findViewById(R.id.btn_contacts));
        click(rc.findViewById(R.id.btn_choose_user));
        click(listRow(viewWithText(rc, "Jo Friend")).findViewById(R.id.btn_sent_request));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        // Without the sender's own record there is no name to send, so the app asks to wait and
        // stores nothing.
        assertEquals("Please wait..", ShadowToast.getTextOfLatestToast());
        assertNull(get("requestSentUser_info/friend02"));
    }

    @Test
    public void job16_namedSharedPantries() {
        user("friend02", "Jo Friend", "+15555550102");
        RCActivity rc = openSharedPantries();
        assertTrue(shown(rc) instanceof SharedPantriesFragment);
        // My pantry counts one member, me.
        assertNotNull(viewWithText(rc, "1 members"));

        click(listRow(viewWithText(rc, "Beach House")));
        assertTrue(shown(rc) instanceof PantryInfoFragment);
        assertNotNull(viewWithText(rc, "Alex Morgan"));
        // Ticking Jo and saving appends Jo's id after the owner's in user_ids and writes Jo a
        // header for p1 with the value 0.
        click((listRow(viewWithText(rc, "Jo Friend"))).findViewById(R.id.tick));
        click(rc.findViewById(R.id.save));
        assertEquals(java.util.Arrays.asList(UID, "friend02"), get("pantry_info/p1/user_ids"));
        assertEquals(0L, get("pantry_headers/friend02/p1"));

        // Back returns to the list, whose new-pantry button opens AddPantryFragment.
        rc.getOnBackPressedDispatcher().onBackPressed();
        click(rc.findViewById(R.id.new_pantry));
        assertTrue(shown(rc) instanceof AddPantryFragment);
    }

    @Test
    public void aChosenMemberKeepsItsCheckThroughASearch() throws Exception {
        user("friend01", "Ann Bee", "+15555550101");
        user("friend02", "Jo Friend", "+15555550102");
        RCActivity rc = openSharedPantries();
        click(listRow(viewWithText(rc, "Beach House")));
        click(listRow(viewWithText(rc, "Jo Friend")).findViewById(R.id.tick));
        ((androidx.appcompat.widget.SearchView) rc.findViewById(R.id.search)).setQuery("jo", false);
        // The search filters asynchronously: "jo" drops Ann Bee and still matches Jo Friend
        // despite the different case.
        await(() -> viewWithText(rc, "Ann Bee") == null);
        // The tick made before filtering is still set on Jo's rebound row.
        assertTrue(((CheckBox) listRow(viewWithText(rc, "Jo Friend")).findViewById(R.id.tick)).isChecked());
    }

    @Test
    public void job16_pantryMembersBeforeAndAfterTheLoad() {
        user("friend02", "Jo Friend", "+15555550102");
        // The fragment gets the pantry straight from its arguments (name, members, owner, id)
        // instead of from the list.
        Bundle args = new Bundle();
        args.putString("name", "Beach House");
        args.putStringArrayList("members", new ArrayList<>(List.of(UID)));
        args.putString("owner", UID);
        args.putString("id", "p1");
        PantryInfoFragment info = new PantryInfoFragment();
        info.setArguments(args);
        RCActivity rc = startRC(null);
        rc.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, info).commitNow();
        ((SearchView) rc.findViewById(R.id.search)).setQuery("Jo", false); // users not loaded yet
        // Saving before any user has loaded writes no pantry_info/p1.
        click(rc.findViewById(R.id.save));
        assertNull(get("pantry_info/p1"));

        user("friend04", "Ben Ray", "+15555550104"); // user_info changes while the screen is open
        // A change to user_info rebuilds the lists without duplicates: me once among existing
        // members and Ben once among the users.
        assertEquals(1, withText(rc.findViewById(R.id.rvExisting), "Alex Morgan").size());
        assertEquals(1, withText(rc.findViewById(R.id.rvUsers), "Ben Ray").size());
    }

    /** Writes my pantry "Beach House" (p1, me alone) and opens Profile's shared pantries. */
    static RCActivity openSharedPantries() {
        Map<String, Object> pantry = new HashMap<>();
        pantry.put("id", "p1");
        pantry.put("owner_id", UID);
        pantry.put("name", "Beach House");
        // The owner is the only member at first.
        pantry.put("user_ids", java.util.Arrays.asList(UID));
        put("pantry_info/p1", pantry);
        RCActivity rc = startRC(null);
        click(rc.findViewById(R.id.nav_profile));
        click(rc.findViewById(R.id.btn_shared_pantries));
        return rc;
    }

    /** sender asked receiver to be friends. */
    static void request(String receiver, String sender, String senderName) {
        Map<String, Object> m = new HashMap<>();
        m.put("ownerId", sender);
        m.put("ownerName", senderName);
        m.put("userImg", "");
        // Stored under the receiver's id and then the sender's, so each sender keeps one entry per
        // receiver.
        put("requestSentUser_info/" + receiver + "/" + sender, m);
    }

    static void user(String uid, String name, String phone) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", uid);
        m.put("name", name);
        m.put("phone", phone);
        // The token is what tests expect to find in the backend's recorded pushes.
        m.put("deviceToken", "device-token-" + uid);
        m.put("accountDeleted", false);
        m.put("image", "");
        put("user_info/" + uid, m);
    }

    /** Puts the given name/number pairs in the phone's contacts, and lets the app read them. */
    static void contacts(String... nameNumber) {
        // rows is static, so each call drops contacts left by an earlier call.
        Contacts.rows.clear();
        // Each pair becomes a row whose id is 1-based and kept as a string: the first pair gets
        // "1", the second "2".
        for (int i = 0; i < nameNumber.length; i += 2) Contacts.rows.add(new String[]{"" + (i / 2 + 1), nameNumber[i], nameNumber[i + 1]});
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registers the provider under the contacts authority so the app's queries reach it.
        Robolectric.buildContentProvider(Contacts.class).create(info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The phone's contacts provider, which Robolectric does not have: contacts and their phone numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * Filled by contacts(); each row holds id, display name and phone number.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone queries get numbers; any other URI gets the contact list.
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // A number matches only a selection written exactly as CONTACT_ID + " = " + id, so a
            // query with a placeholder and selection arguments gets no numbers.
            for (String[] row : rows) {
                // Every contact reports a phone number (HAS_PHONE_NUMBER 1).
                if (!phones) cursor.addRow(new Object[]{row[0], row[1], 1});
                else if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + row[0])) cursor.addRow(new Object[]{row[2]});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not handled: insert returns no Uri, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
