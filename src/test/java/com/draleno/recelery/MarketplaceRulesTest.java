/*
 * Checks the marketplace's business rules: the free tier's monthly listing cap and which plans
 * lift it, the order of the listing form's checks, cart totals and emptying, and how a buyer's
 * sent offers are split and labelled by status. Seeding and navigation reuse MarketplaceJobsTest's
 * listing, seller, location and photo helpers, OffersJobsTest's offers and PantryJobsTest's pantry
 * items. plusOpens writes the monthly counter before starting the tab and returns the screen "+"
 * opens.
 */
package com.draleno.recelery;

import static com.draleno.recelery.MarketplaceJobsTest.LAT;
import static com.draleno.recelery.MarketplaceJobsTest.LNG;
import static com.draleno.recelery.MarketplaceJobsTest.listing;
import static com.draleno.recelery.MarketplaceJobsTest.seller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Activities.AddItemActivity;
import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Activities.SubscriptionActivity;
import com.draleno.recelery.Functionality.CartManager;
import com.draleno.recelery.Models.CartModel;
import com.draleno.recelery.Models.MarketplaceItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@Config(qualifiers = "h1200dp")
public class MarketplaceRulesTest extends AppTestBase {
    @Test
    public void twentyFiveListingsAMonthWhileFree_activePlanLiftsIt() {
        // The counter applies only to the month it was written for, in the same MM/yyyy form as
        // current_month.
        String month = DateFormat.format("MM/yyyy", new Date()).toString();
        String add = AddItemActivity.class.getName(), subscribe = SubscriptionActivity.class.getName();
        // 24 listings this month leave room, 25 hit the cap, and 25 from an old month do not
        // block.
        assertEquals(add, plusOpens(month, 24));
        assertEquals(subscribe, plusOpens(month, 25));
        assertEquals(add, plusOpens("01/2000", 25));
        // A one_month plan written with 40 days does not lift the cap, while a one_year plan with
        // the same 40 days does.
        plan("one_month", 40 * DAY);
        assertEquals(subscribe, plusOpens(month, 25));
        plan("one_year", 40 * DAY);
        assertEquals(add, plusOpens(month, 25));

        // With the plan removed and the month's count still at 25, moving a pantry item to the
        // marketplace is blocked the same way.
        put("subscription_details/" + UID, null);
        PantryJobsTest.item("p1", UID, "Pears", "Fruits", 0, 7 * DAY);
        RCActivity rc = startRC(null);
        click(PantryJobsTest.actions(rc, "Pears").findViewById(R.id.tv_move_to_marketplace));
        assertEquals(subscribe, shadowOf(rc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listingFormChecksInOrder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddItemActivity.class).putExtra("type", "Marketplace");
        AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, intent).setup().get();
        idle();
        // Each submit stops at the first failing check, so the fields are filled one at a time in
        // the form's order. Name and price errors show on the field, and the rest show as toasts.
        click(activity.findViewById(R.id.submit));
        assertEquals("Please fill the item name!", ((EditText) activity.findViewById(R.id.editText)).getError());

        ((EditText) activity.findViewById(R.id.editText)).setText("Plums");
        assertAfterSubmit(activity, "Please select category!");
        click(activity.findViewById(R.id.select_cat_btn));
        click(viewWithText(activity, "Fruits"));
        click(activity.findViewById(R.id.select_btn));
        assertAfterSubmit(activity, "Please choose quantity!");
        // Entering only a dot gives the alphabetic-quantity toast, and tv_two is then pressed to
        // get past it.
        click(activity.findViewById(R.id.tv_dot));
        assertAfterSubmit(activity, "Quantity can not in alphabetic.");
        click(activity.findViewById(R.id.tv_two));
        click(activity.findViewById(R.id.submit));
        assertEquals("Please fill the price!", ((EditText) activity.findViewById(R.id.editText4)).getError());
        ((EditText) activity.findViewById(R.id.editText4)).setText(".");
        ((EditText) activity.findViewById(R.id.editText4)).setError(null);
        // A price of "." still counts as missing. The old error is cleared first, so the assertion
        // sees a new one.
        click(activity.findViewById(R.id.submit));
        assertEquals("Please fill the price!", ((EditText) activity.findViewById(R.id.editText4)).getError());
        ((EditText) activity.findViewById(R.id.editText4)).setText("1.00");
        assertAfterSubmit(activity, "Please choose expiry days!");
        click(activity.findViewById(R.id.tv_2week));
        assertAfterSubmit(activity, "Please choose image!");
        MarketplaceJobsTest.photoAndPlace(activity); // no address for the place from the geocoder
        assertAfterSubmit(activity, "Please choose location!");
        // No listing is written while any check fails.
        assertNull(get("marketplace_items"));
    }

    @Test
    public void cartTotalIsPriceTimesQuantity() {
        // The total works out as 2.5 × 2 + 1.25 × 1 = 6.25.
        CartManager.addCartItem(cartItem("Carrots", "m1", 2.5), 2);
        CartManager.addCartItem(cartItem("Apples", "m2", 1.25), 1);
        RCActivity activity = startRC("marketplace");
        click(activity.findViewById(R.id.fab));
        assertEquals("Total: $6.25", viewText(activity, R.id.total));

        // After the first delete the remaining row moves to position 0, so the same index removes
        // both rows.
        click(((ViewGroup) ((ViewGroup) activity.findViewById(R.id.rvOffers)).getChildAt(0)).findViewById(R.id.delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove));
        click(((ViewGroup) ((ViewGroup) activity.findViewById(R.id.rvOffers)).getChildAt(0)).findViewById(R.id.delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove));
        assertEquals("Total: $0.00", viewText(activity, R.id.total));
        // Emptying the cart resets timestampCart to 0.
        assertEquals(0L, get("user_info/" + UID + "/timestampCart"));
        click(activity.findViewById(R.id.send));
        assertEquals("Your cart is empty!", ShadowToast.getTextOfLatestToast());
        // Sending an empty cart shows a toast and writes no offers.
        assertNull(get("offers"));
    }

    @Test
    public void buyersOffersShowTheirStatus_rejectedOnesClear() {
        seller("seller02", "Sam Lee", 4);
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT, LNG);
        // Four offers from the signed-in buyer in different states, plus o5 from another buyer; o4
        // is also marked PAYMENT_COMPLETED.
        OffersJobsTest.offer("o1", UID, "m1", "seller02", "PENDING");
        OffersJobsTest.offer("o2", UID, "m1", "seller02", "ACCEPTED");
        OffersJobsTest.offer("o3", UID, "m1", "seller02", "REJECTED");
        OffersJobsTest.offer("o4", UID, "m1", "seller02", "ACCEPTED");
        put("offers/o4/escrow_status", "PAYMENT_COMPLETED");
        OffersJobsTest.offer("o5", "other09", "m1", "seller02", "PENDING");
        RCActivity activity = startRC(null);
        click(activity.findViewById(R.id.nav_profile));
        click(activity.findViewById(R.id.btn_offers_sent));

        RecyclerView purchases = activity.findViewById(R.id.rvOffers), completed = activity.findViewById(R.id.rvHistory);
        assertEquals(3, purchases.getChildCount());
        assertEquals(2, completed.getChildCount());
        // Each status label and action appears once: Pending with Cancel, Accepted, and Rejected
        // with Clear.
        for (String label : new String[]{"Pending", "Cancel", "Accepted", "Rejected", "Clear"})
            assertEquals(label, 1, withText(purchases, label).size());
        assertEquals(2, withText(activity.getWindow().getDecorView(), "Contact").size());
        // Clear deletes the rejected offer o3 from the database and its row from the list, which
        // leaves the other four offers, o5 among them.
        click(withText(purchases, "Clear").get(0));
        assertNull(get("offers/o3"));
        assertEquals(2, purchases.getChildCount());
        assertEquals(4, ((java.util.Map<?, ?>) get("offers")).size());
    }

    String plusOpens(String month, int count) {
        // Writes the month and the count that the cap reads, then opens the marketplace tab with
        // location granted.
        put("user_info/" + UID + "/current_month", month);
        put("user_info/" + UID + "/marketplace_add_count", count);
        RCActivity rc = MarketplaceJobsTest.startMarketplaceHere();
        click(rc.findViewById(R.id.btn));
        return shadowOf(rc).getNextStartedActivity().getComponent().getClassName();
    }

    static void assertAfterSubmit(AddItemActivity activity, String toast) {
        click(activity.findViewById(R.id.submit));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static String viewText(RCActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static CartModel cartItem(String name, String id, double price) {
        MarketplaceItem item = new MarketplaceItem();
        item.setId(id);
        // The food item id is "f" followed by the listing id, and every cart item has seller02 as
        // its seller.
        item.setFood_item_id("f" + id);
        item.setSeller_id("seller02");
        item.setPrice(price);
        return new CartModel(name, "Fruits", "", 0.0, 0.0, 0.0, "", "", "Sam Lee's Pantry", "1", "7 days until expiry", item);
    }
}
