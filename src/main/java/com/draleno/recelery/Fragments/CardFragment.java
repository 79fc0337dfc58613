/*
 * Loads the signed-in user's saved payment cards from a backend and shows them in a vertical list.
 * onCreateView binds the RecyclerView to the cardz list and then asks Firebase for a fresh ID
 * token. When the token arrives, a background MyTask calls the GetPaymentMethods endpoint with
 * that token in a header and parses the reply. It adds one Card per returned entry to cardz, then
 * tells the adapter to redraw on the UI thread. The adapter and the task share cardz, so the task
 * only appends to the list the adapter already displays.
 */
package com.draleno.recelery.Fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.draleno.recelery.Adapters.CardAdapter;
import com.draleno.recelery.Functionality.CartManager;
import com.draleno.recelery.Models.MarketplaceItem;
import com.draleno.recelery.R;
import com.draleno.recelery.Utils.Card;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardFragment extends Fragment {

    private RecyclerView rvOffers;
    public CardAdapter cardAdapter;

    private TextView total;
    private OnFragmentInteractionListener mListener;
    private HashMap<MarketplaceItem, Integer> cartItems;
    private String charge_id;

    private String accept_status;
    private String send_status;
    private int payment_readiness_int;
    private String return_id;
    private CartManager cm;

    public CardFragment() {
        // Required empty public constructor
    }


    public static CardFragment newInstance() {
        return new CardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private String idToken;
    /**
     * Base address comes from the recelery.apihost.url system property, with a built-in default;
     * endpoint paths are appended directly, so the base must end with a slash.
     */
    private final String backendUrl = System.getProperty("recelery.apihost.url", "https://api-host.example/");
    private String URL;
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Owned by this fragment but filled from MyTask's background thread; the adapter receives this
     * same list instance.
     */
    private ArrayList<Card> cardz;
    private ArrayList<Card> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_card_fragment, container, false);
        rvOffers = view.findViewById(R.id.rvOffers);
        //layout manager for recycler view and determines how items are arranged
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // With reverseLayout, position 0 is drawn at the bottom, so entries later in cardz appear
        // above earlier ones.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOffers.setLayoutManager(linearLayoutManager);

        cardz = new ArrayList<>();
        // Requires a signed-in user; getCurrentUser() returns null otherwise, and the next call
        // would throw.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Passing true forces a token refresh instead of reusing a cached one; only the success
        // path is handled, so a failed refresh loads no cards.
        user.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    public void onSuccess(GetTokenResult result) {
                        idToken = result.getToken();

                        Request request = new Request.Builder()
                                .url(backendUrl + "v1/GetPaymentMethods")
                                .header("FirebaseAuthorization", idToken)

                                .build();

                        // The task reads the idToken field set just above, so the token must be
                        // stored before execute() is called.
                        new MyTask().execute(backendUrl + "v1/GetPaymentMethods");


                    }
                });

        // The token listener is delivered later on the main thread, so cardAdapter is already
        // assigned by the time MyTask notifies it.
        cardAdapter = new CardAdapter(getActivity(), cardz, this);
        rvOffers.setAdapter(cardAdapter);
        total = view.findViewById(R.id.total);


        return view;
    }

    //provides communication between the fragments
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    /**
     * Runs the HTTP call and parsing off the UI thread; only doInBackground does real work, and
     * its String result carries no data.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {
        //Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //The code to be executed in a background thread.
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            // The backend expects the Firebase ID token in the custom FirebaseAuthorization
            // header, not the standard Authorization header.
            Request request = new Request.Builder()
                    .url(url)
                    .header("FirebaseAuthorization", idToken)

                    .build();

            try {
                Response response = httpClient.newCall(request)
                        .execute();

               Gson gson = new Gson();
               Type gsonType = new TypeToken<Map<String,Object>>(){}.getType();
               // Gson turns the whole body into a generic map, so nested objects become
               // LinkedTreeMap values and JSON booleans become Boolean.
               Map<String,Object> map = gson.fromJson( response.body().string(), gsonType);

               try {
                   // Matches only a JSON true; a missing Success key gives null here, and the
                   // resulting exception is caught by the inner catch, so nothing is loaded.
                   if (map.get("Success").equals(true)){
                       // Data is re-serialized to a JSON string so org.json can read its cards
                       // array; a Data value that is not an object makes the JSONObject
                       // constructor throw.
                       String gsonString = gson.toJson(map.get("Data"), LinkedTreeMap.class);

                       JSONObject object = new JSONObject(gsonString);
                       JSONArray cards = object.getJSONArray("cards");

                       for (int i = 0; i < cards.length(); i++) {

                           JSONObject jsonobject = cards.getJSONObject(i);
                           // getString throws if any of the four fields is absent; cards added
                           // before that stay in cardz, but the adapter is not notified.
                           Card card = new Card(jsonobject.getString("id"), jsonobject.getString("last4"), jsonobject.getString("exp_month"), jsonobject.getString("exp_year"));
                           cardz.add(card);

                       }


                       // RecyclerView adapters must be notified on the UI thread, so the refresh
                       // is posted there after all cards are appended.
                       getActivity().runOnUiThread(new Runnable() {
                           public void run() {
                               cardAdapter.notifyDataSetChanged();
                           }
                       });

                   }
               } catch (Exception e) {
               }

            } catch (IOException | JsonParseException e1) {
            }
            // The same fixed string is returned whether the call succeeded or not, and
            // onPostExecute ignores it.
            return "this string is passed to onPostExecute";
        }

        //Invoked on the UI thread after a call to publishProgress
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        //Invoked on the UI thread after the background computation finishes.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }
}
