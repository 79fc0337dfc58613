/*
 * Robolectric tests that drive the offer flows through the real screens: a buyer sends the cart as
 * offers and cancels one, a seller accepts, rejects and contacts buyers, offer lists show under a
 * comma-decimal locale, recycled rows are rebound, the user leaves before reads answer, and a
 * buyer rates a seller. Each test seeds the stub backend with the helpers shared from
 * MarketplaceJobsTest and the local offer helper, then starts RCActivity and taps through it. It
 * then checks both the shown views and the stored paths, such as offers/<id>, offers_headers,
 * notifications and user_info. The locale test restores the default locale in finally, so later
 * tests run under the original one.
 */
package com.draleno.recelery;

import static com.draleno.recelery.MarketplaceJobsTest.LAT;
import static com.draleno.recelery.MarketplaceJobsTest.LNG;
import static com.draleno.recelery.MarketplaceJobsTest.listing;
import static com.draleno.recelery.MarketplaceJobsTest.row;
import static com.draleno.recelery.MarketplaceJobsTest.seller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleno.recelery.Activities.RCActivity;
import com.draleno.recelery.Fragments.CartFragment;
import com.draleno.recelery.Fragments.OffersReceivedAcceptFragment;
import com.draleno.recelery.Fragments.OffersSentFragment;
import com.draleno.recelery.Fragments.ProfileFragment;
import com.draleno.recelery.Fragments.RatingsFragment;
import com.draleno.recelery.Fragments.SentFragment;
import com.draleno.recelery.Functionality.CartManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import backend.StubBackend;

/**
 * The 1200dp screen height lets more list rows be laid out at once, so lookups by text can reach
 * rows further down.
 */
@Config(qualifiers = "h1200dp")
public class OffersJobsTest extends AppTestBase {
    /**
     * Full buyer path: add Carrots to the cart, send the cart as an offer, check the stored offer,
     * its header, the seller's notification and push, then cancel it from the sent-offers screen.
     */
    @Test
    public void job21_sendCartAsOffersAndCancel() throws Exception {
        StubBackend backend = backend();
        seller("seller02", "Sam Lee", 4);
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT, LNG);
        RCActivity activity = MarketplaceJobsTest.startMarketplaceHere();
        click(row(viewWithText(activity, "Carrots")));
        // One tap on the plus makes the quantity 2. The stored quantity 2L and the total of 2 ×
        // $2.50 = $5.00 both bear this out.
        click(activity.findViewById(R.id.quant_add));
        click(activity.findViewById(R.id.submit_add_to_cart));

        click(activity.findViewById(R.id.fab));
        assertTrue(shown(activity) instanceof CartFragment);
        assertNotNull(viewWithText(activity, "Carrots"));
        assertNotNull(viewWithText(activity, "Total: $5.00"));
        click(activity.findViewById(R.id.send));
        assertTrue(shown(activity) instanceof SentFragment);
        // Sending must empty the shared cart, not just leave the cart screen.
        assertTrue(CartManager.cartItems.isEmpty());
        Map<?, ?> offers = (Map<?, ?>) get("offers");
        assertEquals(1, offers.size());
        String id = (String) offers.keySet().iterator().next();
        // Comparing the whole map fails on any extra or missing field, so the offer must hold
        // exactly these six keys with these values.
        Map<String, Object> expected = new HashMap<>(Map.of("buyer_id", UID, "marketplace_item_id", "m1", "quantity", 2L,
                "seller_id", "seller02", "status", "PENDING", "escrow_status", "NOT_INITIATED"));
        assertEquals(expected, offers.get(id));
        assertEquals(0L, get("offers_headers/seller02/" + id));
        // The notification key is generated, so the test takes the only entry under the seller's
        // node.
        Map<?, ?> note = (Map<?, ?>) ((Map<?, ?>) get("notifications/seller02")).values().iterator().next();
        assertEquals("offer_sent", note.get("type"));
        // The push is delivered asynchronously, so the test waits for it before reading its target
        // token.
        await(() -> backend.pushes.size() == 1);
        assertEquals("device-token-seller02", backend.pushes.get(0).get("to"));

        // take_me_there leads from the sent confirmation to the list of offers sent.
        click(activity.findViewById(R.id.take_me_there));
        assertTrue(shown(activity) instanceof OffersSentFragment);
        assertNotNull(viewWithText(activity, "Pending"));
        assertNotNull(viewWithText(activity, "Sam Lee's Pantry"));
        click(viewWithText(activity, "Cancel"));
        // Cancel deletes the whole offer record, and its Pending row leaves the list.
        assertNull(get("offers/" + id));
        assertNull(viewWithText(activity, "Pending"));
    }

    /**
     * Seller path: accept one pending offer, reject another, then contact the buyer of the
     * accepted one.
     */
    @Test
    public void job22_acceptRejectAndDeliverOffers() throws Exception {
        StubBackend backend = backend();
        seller("buyer03", "Kim Ray", 0);
        listing("m1", "f1", UID, "Carrots", "Vegetables", LAT, LNG);
        listing("m2", "f2", UID, "Apples", "Fruits", LAT, LNG);
        offer("o1", "buyer03", "m1", UID, "PENDING");
        offer("o2", "buyer03", "m2", UID, "PENDING");
        RCActivity activity = startRC(null);
        click(activity.findViewById(R.id.nav_profile));
        click(activity.findViewById(R.id.btn_offers_received));
        assertTrue(shown(activity) instanceof OffersReceivedAcceptFragment);
        assertNotNull(viewWithText(activity, "From Kim Ray"));

        // Accepting marks the offer ACCEPTED and hands the pantry item f1 to the buyer. It takes
        // the item off the marketplace ("false" is stored as a string), adds a grocery copy owned
        // by the seller and notifies the buyer.
        click(listRow(viewWithText(activity, "Carrots | $2.5")).findViewById(R.id.accept));
        assertEquals("ACCEPTED", get("offers/o1/status"));
        assertEquals("buyer03", get("food_items/pantry_items/f1/ownerId"));
        assertEquals("false", get("food_items/pantry_items/f1/marketPlace"));
        Map<?, ?> copy = (Map<?, ?>) ((Map<?, ?>) get("food_items/grocery_items")).values().iterator().next();
        assertEquals("Carrots", copy.get("name"));
        assertEquals(UID, copy.get("ownerId"));
        assertEquals("offer_accept", ((Map<?, ?>) ((Map<?, ?>) get("notifications/buyer03")).values().iterator().next()).get("type"));
        await(() -> backend.pushes.size() == 1);

        // Rejecting puts the item back on the marketplace and removes the row from the received
        // list.
        click(listRow(viewWithText(activity, "Apples | $2.5")).findViewById(R.id.reject));
        assertEquals("REJECTED", get("offers/o2/status"));
        assertEquals("true", get("food_items/pantry_items/f2/marketPlace"));
        assertNull(viewWithText(activity, "Apples | $2.5"));

        click(activity.findViewById(R.id.rvAccepted).findViewById(R.id.contact));
        // The contact button starts an activity whose "address" extra carries the buyer's phone.
        // This is the number seller() seeds, as this test never writes one.
        assertEquals("+15555550199", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));
    }

    /**
     * Under Locale.GERMANY the default decimal separator is a comma. Expecting "1.5" and "$2.5"
     * shows these texts are not formatted with the default locale.
     */
    @Test
    public void offerListsInDecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            seller("buyer03", "Kim Ray", 0);
            seller("seller02", "Sam Lee", 4);
            listing("m1", "f1", UID, "Carrots", "Vegetables", LAT, LNG);
            listing("m2", "f2", UID, "Apples", "Fruits", LAT, LNG);
            listing("m3", "f3", "seller02", "Plums", "Fruits", LAT, LNG);
            // A fractional pantry quantity makes the separator visible. The offers themselves
            // carry quantity 1, yet the rows show 1.5, so the shown quantity comes from the pantry
            // item.
            for (String f : new String[]{"f1", "f2", "f3"}) put("food_items/pantry_items/" + f + "/quantity", 1.5);
            offer("o1", "buyer03", "m1", UID, "PENDING");
            offer("o2", "buyer03", "m2", UID, "ACCEPTED");
            offer("o3", UID, "m3", "seller02", "PENDING");
            offer("o4", UID, "m3", "seller02", "ACCEPTED");
            RCActivity activity = startRC(null);
            click(activity.findViewById(R.id.nav_profile));
            click(activity.findViewById(R.id.btn_offers_received));
            assertNotNull(viewWithText(activity, "Carrots | $2.5"));
            assertNotNull(viewWithText(activity, "Apples | $2.5"));
            // Both offers the user received (pending o1 and accepted o2) show a quantity row.
            assertEquals(2, withText(activity.getWindow().getDecorView(), "Quantity: 1.5").size());

            click(activity.findViewById(R.id.iv_back));
            click(activity.findViewById(R.id.btn_offers_sent));
            assertTrue(shown(activity) instanceof OffersSentFragment);
            // Three rows, not two: the pending o3 shows once and the accepted o4 shows in both
            // sent lists, as job23 also sees.
            assertEquals(3, withText(activity.getWindow().getDecorView(), "Quantity: 1.5").size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Two accepted offers from different buyers, so a row rebound to the other buyer must use that
     * buyer's phone, not the one loaded for its first binding.
     */
    @Test
    public void acceptedOfferContact_reboundRowWaitsForItsBuyer() {
        seller("buyer03", "Kim Ray", 0);
        seller("buyer04", "Lee Fox", 0);
        put("user_info/buyer04/phone", "+15555550123");
        listing("m1", "f1", UID, "Carrots", "Vegetables", LAT, LNG);
        listing("m2", "f2", UID, "Apples", "Fruits", LAT, LNG);
        offer("o1", "buyer03", "m1", UID, "ACCEPTED");
        offer("o2", "buyer04", "m2", UID, "ACCEPTED");
        RCActivity activity = startRC(null);
        click(activity.findViewById(R.id.nav_profile));
        click(activity.findViewById(R.id.btn_offers_received));
        RecyclerView accepted = activity.findViewById(R.id.rvAccepted);
        assertEquals(2, accepted.getChildCount());

        // The list recycles the first row's holder for the other buyer's offer; contact is
        // tapped before that buyer's lookup has returned.
        RecyclerView.ViewHolder holder = accepted.getChildViewHolder(accepted.getChildAt(0));
        String first = ((TextView) holder.itemView.findViewById(R.id.buyer)).getText().toString();
        // Rebinds the holder to whichever of the two offers it was not showing, picked by the
        // buyer name bound first.
        accepted.getAdapter().bindViewHolder(holder, first.equals("From Kim Ray") ? 1 : 0);
        holder.itemView.findViewById(R.id.contact).performClick();
        // Before the new buyer's lookup returns, contact starts nothing and only shows a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Phone number not found.", ShadowToast.getTextOfLatestToast());
        // Lets the pending lookup answer, so the second tap has the rebound buyer's number.
        idle();
        click(holder.itemView.findViewById(R.id.contact));
        // The expected number follows the rebinding. If the holder first showed Kim Ray it now
        // shows buyer04, whose phone is +15555550123.
        String phone = first.equals("From Kim Ray") ? "+15555550123" : "+15555550199";
        assertEquals(phone, shadowOf(activity).getNextStartedActivity().getStringExtra("address"));
    }

    /**
     * Leaving the received-offers screen while its reads are still pending must not break later
     * screens, and coming back must fill both lists again.
     */
    @Test
    public void leavingReceivedOffersBeforeTheyLoad() {
        seller("buyer03", "Kim Ray", 0);
        listing("m1", "f1", UID, "Carrots", "Vegetables", LAT, LNG);
        offer("o1", "buyer03", "m1", UID, "PENDING");
        offer("o2", "buyer03", "m1", UID, "ACCEPTED");
        RCActivity activity = startRC(null);
        click(activity.findViewById(R.id.nav_profile));
        // performClick followed only by executePendingTransactions shows the fragment without
        // letting its queued reads run.
        activity.findViewById(R.id.btn_offers_received).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate()); // back before the reads answer
        // The late read results arrive after the fragment was popped, and the profile screen must
        // stay shown.
        idle();
        assertTrue(shown(activity) instanceof ProfileFragment);

        click(activity.findViewById(R.id.btn_offers_received));
        click(activity.findViewById(R.id.iv_back));
        // Popping after iv_back returns to the offers screen, which must reload and show the
        // pending offer's accept button and the accepted offer's contact button.
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate()); // back to the offers
        idle();
        assertNotNull(activity.findViewById(R.id.rv_Offers).findViewById(R.id.accept));
        assertNotNull(activity.findViewById(R.id.rvAccepted).findViewById(R.id.contact));
    }

    /**
     * Buyer rates a seller from the history list of an accepted offer. The new rating is averaged
     * into the stored one.
     */
    @Test
    public void job23_rateSeller() {
        seller("seller02", "Sam Lee", 4);
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT, LNG);
        offer("o1", UID, "m1", "seller02", "ACCEPTED");
        RCActivity activity = startRC(null);
        click(activity.findViewById(R.id.nav_profile));
        click(activity.findViewById(R.id.btn_offers_sent));
        assertTrue(shown(activity) instanceof OffersSentFragment);
        assertNotNull(viewWithText(activity, "Accepted"));
        // The accepted offer appears in both sent lists, so its pantry name shows twice.
        assertEquals(2, withText(activity.getWindow().getDecorView(), "Sam Lee's Pantry").size());
        click(viewWithText(activity, "Contact"));
        assertEquals("+15555550199", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));

        // Tapping the first history row opens the rating screen for that seller.
        click(((ViewGroup) activity.findViewById(R.id.rvHistory)).getChildAt(0));
        assertTrue(shown(activity) instanceof RatingsFragment);
        assertNotNull(viewWithText(activity, "Rate Sam Lee's Pantry"));
        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(3);
        click(activity.findViewById(R.id.button2));
        assertEquals("Review sent!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof ProfileFragment);
        // The seller starts at rating 4 with one rating, so adding 3 gives (4 × 1 + 3) / 2 = 3.5
        // over 2 ratings.
        assertEquals(3.5, ((Number) get("user_info/seller02/rating")).doubleValue(), 0.001);
        assertEquals(2L, get("user_info/seller02/num_ratings"));
    }

    /**
     * Removing offers and then changing a removed offer's listing must leave no stale Carrots text
     * in holders now bound to Apples offers.
     */
    @Test
    public void sentOffersRowsRecycledForOtherOffers() {
        seller("seller02", "Sam Lee", 4);
        // A null image exercises a seller with no picture.
        put("user_info/seller02/image", null);
        listing("m1", "f1", "seller02", "Carrots", "Vegetables", LAT, LNG);
        listing("m2", "f2", "seller02", "Apples", "Fruits", LAT, LNG);
        offer("o1", UID, "m1", "seller02", "REJECTED");
        offer("o2", UID, "m2", "seller02", "PENDING");
        offer("o3", UID, "m1", "seller02", "ACCEPTED");
        // With escrow PAYMENT_COMPLETED set on o3, the history starts with Contact on only one
        // row.
        put("offers/o3/escrow_status", "PAYMENT_COMPLETED");
        offer("o4", UID, "m2", "seller02", "ACCEPTED");
        RCActivity activity = startRC(null);
        click(activity.findViewById(R.id.nav_profile));
        click(activity.findViewById(R.id.btn_offers_sent));
        OffersSentFragment sent = (OffersSentFragment) shown(activity);
        RecyclerView purchases = activity.findViewById(R.id.rvOffers), completed = activity.findViewById(R.id.rvHistory);
        assertEquals(1, withText(completed, "Contact").size());

        // The Carrots rows leave both lists and their holders show the Apples offers.
        click(withText(purchases, "Clear").get(0));
        put("offers/o3", null);
        // Calls the history reload directly after o3 is deleted, so the list rebinds without it.
        sent.completedData();
        idle();
        assertEquals(1, completed.getChildCount());
        assertEquals(1, withText(completed, "Contact").size());
        // The price change for m1 arrives after its rows are gone. No holder may redraw Carrots
        // from it.
        put("marketplace_items/m1/price", 3.0);
        assertEquals(0, withText(purchases, "Carrots").size());
        assertEquals(0, withText(completed, "Carrots").size());
        // Two Apples rows remain in purchases (o2 pending, o4 accepted), and o4 alone stays in the
        // history.
        assertEquals(2, withText(purchases, "Apples").size());
        assertEquals(1, withText(completed, "Apples").size());
    }

    /**
     * Replaces offers/<id> with a fresh offer record of quantity 1 and escrow NOT_INITIATED. Tests
     * that need other fields write them after this call, as done with escrow_status and quantity
     * paths.
     */
    static void offer(String id, String buyer, String item, String seller, String status) {
        Map<String, Object> m = new HashMap<>();
        m.put("buyer_id", buyer);
        m.put("marketplace_item_id", item);
        m.put("quantity", 1);
        m.put("seller_id", seller);
        m.put("status", status);
        m.put("escrow_status", "NOT_INITIATED");
        put("offers/" + id, m);
    }
}
