/*
 * Drives the Profile tab and the screens it opens under Robolectric, with a StubBackend answering
 * HTTP calls: saved payment cards, payment readiness, subscription plans and their expiry, the
 * terms page, first-run tutorial popups, pushed notifications, and the alert modal and action
 * sheet. Most tests open the tab through openProfile, tap a button, and assert on views, toasts,
 * dialogs or stored paths. Tests that run background work swap the default uncaught-exception
 * handler to collect crashes from other threads and restore it in a finally block. subscribe,
 * daysAgo and plus set a plan with a given purchase time and compute the expiry date its dialog
 * should show.
 */
package com.draleno.recelery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Activities.TermsAndConditionsActivity;
import com.draleno.recelery.Functionality.ActionSheet;
import com.draleno.recelery.Functionality.AlertModal;
import com.draleno.recelery.Models.ActionConfig;
import com.draleno.recelery.PopupAlert.PopupAddPantry;
import com.draleno.recelery.PopupAlert.PopupMyPantry;
import com.draleno.recelery.PopupAlert.PopupSharePantry;
import com.draleno.recelery.SharedPref.AppOverlay;
import com.draleno.recelery.Tasks.ClickOverlay;
import com.draleno.recelery.Utils.APICalls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import backend.StubBackend;

/** Jobs 24-29: cards, subscription, terms, tutorials, notifications, alerts and action sheets. */
public class ProfileJobsTest extends AppTestBase {

    /**
     * Starts RCActivity with no tab type and taps the profile item in the bottom navigation.
     */
    private static RCActivity openProfile() {
        RCActivity activity = startRC(null);
        click(activity.findViewById(R.id.navigation).findViewById(R.id.nav_profile));
        return activity;
    }

    @Test
    public void paymentCardsListedAndRemoved() throws Exception {
        StubBackend backend = backend();
        RCActivity activity = openProfile();
        click(activity.findViewById(R.id.btn_cards));
        // Cards arrive from the backend after the tap, so the test waits for the masked number.
        await(() -> viewWithText(activity, "****-****-****-4444") != null);
        assertNotNull(viewWithText(activity, "7/2027"));
        // The masked number's grandparent is the card's row, which holds its Remove button.
        View row = (View) viewWithText(activity, "****-****-****-4444").getParent().getParent();
        click(withText(row, "Remove").get(0));
        assertNull(viewWithText(activity, "****-****-****-4444")); // gone at once
        // The removal reaches the backend afterwards, and the stub then keeps only the Visa card.
        await(() -> backend.cards.size() == 1);
        assertEquals("pm_card_visa", backend.cards.get(0).get("id"));

        // Popping back and reopening fetches the list again, so the missing 4444 card shows the
        // removal held on the backend and not only in the adapter.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(activity.findViewById(R.id.btn_cards));
        await(() -> viewWithText(activity, "****-****-****-4242") != null);
        assertNull(viewWithText(activity, "****-****-****-4444"));
    }

    @Test
    public void paymentReadinessIsNotReadyUntilAnsweredAndSurvivesAnErrorPage() throws Exception {
        backend(); // has no v1/PaymentReadiness: it answers with its plain 404 page
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Background threads that throw land in crashes instead of ending the run; the old handler
        // is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            APICalls api = new APICalls();
            assertEquals(3, api.paymentReadiness()); // nothing answered yet: not ready
            idle();
            // Gives the failed request up to 2 s (100 × 20 ms) to throw, stopping early on the
            // first crash.
            for (int i = 0; i < 100 && crashes.isEmpty(); i++) Thread.sleep(20);
            assertEquals(List.of(), crashes);
            // The error page leaves readiness at 3, the not-ready value.
            assertEquals(3, api.paymentReadiness());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void cardsAnswerThatIsNotJsonListsNone() throws Exception {
        StubBackend backend = backend();
        System.setProperty("recelery.apihost.url", "http://localhost:" + backend.getPort() + "/missing/"); // an HTML 404 page
        // Copy-on-write because the handler can run on another thread while the test thread reads
        // the list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            RCActivity activity = openProfile();
            click(activity.findViewById(R.id.btn_cards));
            FutureTask<Void> fetched = new FutureTask<>(() -> null);
            // SERIAL_EXECUTOR runs tasks one at a time in order, so once this empty task finishes,
            // any AsyncTask the tap queued before it has run; 5 s is the cap.
            AsyncTask.SERIAL_EXECUTOR.execute(fetched);
            fetched.get(5, TimeUnit.SECONDS);
            // Leaves time for results posted to the main looper, which idle() then runs.
            Thread.sleep(200);
            idle();
            assertEquals(Collections.emptyList(), crashes);
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvOffers)).getChildCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** Writes the user's plan (the test's own data), opens SubscriptionActivity, picks a plan as its row would and taps Subscribe. */
    private static String subscribe(long purchaseTime, String plan, String pick) throws Exception {
        // purchase_time is stored as a string of epoch milliseconds.
        put("subscription_details/" + UID, Map.of("purchase_time", String.valueOf(purchaseTime), "product_id", plan));
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        idle();
        // Calls the row's click handler directly with a SkuDetails carrying only productId, since
        // the product list is empty in tests.
        subscription.onItemClickListner(new SkuDetails(new JSONObject().put("productId", pick)), pick, 0);
        click(subscription.findViewById(R.id.subscribe));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView expiry = dialog.findViewById(R.id.tv_exp_date);
        // An active plan shows a dialog with tv_exp_date; otherwise the tap leaves a toast, and
        // that text is returned instead.
        return dialog.isShowing() && expiry != null ? expiry.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static long daysAgo(int days) {
        // Epoch milliseconds for the given number of days before now.
        return System.currentTimeMillis() - days * DAY;
    }

    /**
     * Expected expiry: one unit of field after time, in the dialog's dd MMM yyyy form and the
     * default locale; a plan bought 10 days ago with MONTH gives the date one month after that
     * day.
     */
    private static String plus(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(field, 1);
        return new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
    }

    @Test
    public void subscriptionAsksForPlanAndShowsActiveExpiry() throws Exception {
        RCActivity activity = openProfile();
        click(activity.findViewById(R.id.btn_subscription));
        SubscriptionActivity subscription = next(activity, SubscriptionActivity.class);
        // No plans load in the test, so the product list is empty.
        assertEquals(0, ((RecyclerView) subscription.findViewById(R.id.recycler_view_product)).getAdapter().getItemCount());
        // Subscribing with no plan picked only warns with a toast.
        click(subscription.findViewById(R.id.subscribe));
        assertEquals("Please select the plan first.", ShadowToast.getTextOfLatestToast());

        long bought = daysAgo(10);
        // A monthly plan bought 10 days ago is still active, so the dialog shows purchase plus one
        // month.
        assertEquals(plus(bought, Calendar.MONTH), subscribe(bought, "one_month", "one_month"));
    }

    /** A plan is active for a month or a year from purchase_time; an expired one goes back to billing, which is unpaid here. */
    @Test
    public void planActiveUntilMonthOrYearAfterPurchase() throws Exception {
        String unpaid = "Subscription update is not supported.";
        long fortyDays = daysAgo(40);
        // A monthly plan 40 days old has lapsed, so either pick goes to billing.
        assertEquals(unpaid, subscribe(fortyDays, "one_month", "one_month"));
        assertEquals(unpaid, subscribe(fortyDays, "one_month", "one_year"));
        // A yearly plan 40 days old is active, and the dialog shows its own expiry whichever plan
        // is picked.
        assertEquals(plus(fortyDays, Calendar.YEAR), subscribe(fortyDays, "one_year", "one_year"));
        assertEquals(plus(fortyDays, Calendar.YEAR), subscribe(fortyDays, "one_year", "one_month"));
        // 370 days is more than a year, so the plan has lapsed and billing is tried again.
        assertEquals(unpaid, subscribe(daysAgo(370), "one_year", "one_year"));
        // The unpaid attempt leaves the stored plan as the test wrote it.
        assertEquals("one_year", ((Map<?, ?>) get("subscription_details/" + UID)).get("product_id"));

        // A gate reads the same plan: 25 listings this month send a free user to SubscriptionActivity.
        put("user_info/" + UID + "/current_month", DateFormat.format("MM/yyyy", new Date()).toString());
        put("user_info/" + UID + "/marketplace_add_count", 25);
        // The tab reads the plan once it has a location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        // The lapsed monthly plan sends the marketplace "+" to SubscriptionActivity; the active
        // yearly plan lets it open AddItemActivity.
        assertEquals(SubscriptionActivity.class.getName(), marketplacePlus(fortyDays, "one_month"));
        assertEquals(AddItemActivity.class.getName(), marketplacePlus(fortyDays, "one_year"));
    }

    private static String marketplacePlus(long purchaseTime, String plan) {
        put("subscription_details/" + UID, Map.of("purchase_time", String.valueOf(purchaseTime), "product_id", plan));
        RCActivity activity = startRC("marketplace");
        click(activity.findViewById(R.id.btn));
        // Full class names here, compared against Class.getName().
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void termsPageLoadsAndPrivacyLinkChangesTitle() throws Exception {
        RCActivity activity = openProfile();
        click(activity.findViewById(R.id.btn_terms));
        TermsAndConditionsActivity terms = next(activity, TermsAndConditionsActivity.class);
        WebView web = terms.findViewById(R.id.web_view);
        TextView title = terms.findViewById(R.id.tv_terms_conditions);
        // The page comes from a bundled asset, and that asset is not empty.
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(terms.getAssets().open("terms_and_conditions.html").available() > 0);
        assertEquals(terms.getString(R.string.terms_conditions), title.getText().toString());

        String privacy = "file:///android_asset/privacy_policy.html";
        // shouldOverrideUrlLoading returns true for the privacy page: the client loads it itself
        // and switches the title.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, privacy));
        assertEquals(privacy, shadowOf(web).getLastLoadedUrl());
        assertEquals(terms.getString(R.string.privacy_policy), title.getText().toString());
    }

    @Test
    public void tutorialPopupsChainAndClearTheirFlags() throws Exception {
        AppOverlay overlay = new AppOverlay(RuntimeEnvironment.getApplication());
        overlay.removeData(); // a fresh install
        RCActivity activity = startRC(null);
        // A fresh start opens the first popup, and its flag reads false once it has been shown.
        PopupMyPantry first = next(activity, PopupMyPantry.class);
        assertFalse(overlay.isPantry());
        click(first.findViewById(R.id.ll_next));
        // Next finishes each popup and starts the next one in the chain.
        assertTrue(first.isFinishing());
        PopupAddPantry second = next(first, PopupAddPantry.class);
        assertFalse(overlay.isAddPantry());
        click(second.findViewById(R.id.ll_next));
        PopupSharePantry last = next(second, PopupSharePantry.class);
        assertFalse(overlay.isSharePantry());
        // Skip on the last popup finishes it without starting anything.
        click(last.findViewById(R.id.ll_skip));
        assertTrue(last.isFinishing());
        assertNull(shadowOf(last).getNextStartedActivity());
        assertNull(shadowOf(startRC(null)).getNextStartedActivity()); // seen: the next start shows none
    }

    @Test
    public void notificationPushedRecordedAndListedUnread() throws Exception {
        StubBackend backend = backend();
        // Sends to the device token; the stub records the push with its target under "to".
        new SendNotifications("device-token-seedUser01", UID, "offer_sent", "New offer", "Jamie sent an offer").execute();
        await(() -> backend.pushes.size() == 1);
        assertEquals("device-token-seedUser01", backend.pushes.get(0).get("to"));

        RCActivity activity = openProfile();
        // The title's parent is the notification row, which holds the body as well.
        View row = (View) viewWithText(activity, "New offer").getParent();
        assertEquals(1, withText(row, "Jamie sent an offer").size());
        int unread = ContextCompat.getColor(activity, R.color.lightGrey2);
        // Unread rows have the lightGrey2 background.
        assertEquals(unread, ((ColorDrawable) row.getBackground()).getColor());
        click(row);
        // Lets the tap's write and the rebinding run, then looks the row up again so the newly
        // bound row is the one checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row = (View) viewWithText(activity, "New offer").getParent();
        Map<?, ?> inbox = (Map<?, ?>) get("notifications/" + UID);
        // The inbox's only entry is now marked read, and its row turns white.
        assertEquals("read", ((Map<?, ?>) inbox.values().iterator().next()).get("status"));
        assertEquals(ContextCompat.getColor(activity, R.color.white), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void alertModalAndActionSheetRunTheChosenAction() {
        RCActivity activity = startRC(null);
        List<String> ran = new ArrayList<>();
        // Each action's callback records its title, so the test can see which ones ran.
        ActionConfig keep = new ActionConfig(ActionConfig.Style.CANCEL, "Keep", () -> { ran.add("Keep"); return null; });
        ActionConfig delete = new ActionConfig(ActionConfig.Style.DESTRUCTIVE, "Delete", () -> { ran.add("Delete"); return null; });
        ActionConfig later = new ActionConfig(ActionConfig.Style.DEFAULT, "Later", () -> { ran.add("Later"); return null; });
        // Shows the modal with two actions and then with three; Later appears only in the second.
        for (List<ActionConfig> actions : Arrays.asList(Arrays.asList(keep, delete), Arrays.asList(keep, later, delete))) {
            AlertModal.showAlertModal(activity, actions, "Delete item?", "It leaves your pantry.");
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            View root = dialog.getWindow().getDecorView();
            assertEquals(1, withText(root, "Keep").size());
            assertEquals(actions.size() == 3, !withText(root, "Later").isEmpty());
            // Tapping Delete runs its callback and dismisses the dialog.
            click(withText(root, "Delete").get(0));
            assertFalse(dialog.isShowing());
        }
        // Delete ran once per modal, and Keep and Later never ran.
        assertEquals(Arrays.asList("Delete", "Delete"), ran);

        RecyclerView sheet = activity.findViewById(R.id.action_sheet_view);
        FrameLayout overlay = activity.findViewById(R.id.action_sheet_overlay);
        // Presents the my-pantry actions in the sheet, and ClickOverlay shows the overlay behind
        // it.
        new ActionSheet(sheet, activity).presentActionSheet(ActionSheet.setMyPantryActions());
        new ClickOverlay(overlay).show();
        idle();
        for (String name : new String[]{"Edit", "Move to Marketplace", "Delete"}) assertNotNull(viewWithText(activity, name));
        // Cancel closes the sheet and hides the overlay.
        click(viewWithText(activity, "Cancel"));
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
