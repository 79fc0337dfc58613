/*
 * Calls the app's backend payment endpoints for the signed-in Firebase user. Each public method
 * first asks Firebase for a freshly refreshed ID token, then builds an OkHttp request carrying
 * that token inside the token callback. Apart from the OAuth link, each request runs on a new
 * thread because execute() blocks. Responses are parsed with Gson into a map, and the parsed
 * values land in instance fields. Those fields, along with idToken and the HTTP client, are shared
 * by every call made on the same instance.
 */
package com.draleno.recelery.Utils;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each public method starts the work asynchronously and returns the current field value at once,
 * which is the result of an earlier call, or null/empty (3 for readiness) when none has finished.
 */
public class APICalls {

    /**
     * One client for every request of this instance, so all calls share its connection pool.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Base address ending in a slash; each endpoint path is appended directly to it, and the
     * system property, when set, replaces the built-in default.
     */
    private final String backendUrl = System.getProperty("recelery.backend.url", "https://backend.example/");
    private String accept_status, send_status, idToken, URL, charge_id, return_id;
    /**
     * 3 is the code paymentReadiness uses when readiness is unknown or neither single-direction
     * case applies, so a new instance reports 3.
     */
    private int payment_readiness_int = 3;
    /**
     * Replaced by a new empty list on every getPaymentMethods call.
     */
    private ArrayList<Card> cardz;
    private boolean flag;

    public APICalls() {
    }

    public String redirectStripeOauth(final Context context) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() must return a user, so every method here needs someone signed in;
        // getIdToken(true) forces a token refresh instead of using a cached token.
        mAuth.getCurrentUser().getIdToken(true).addOnSuccessListener(
                new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        // idToken is one shared field; each call's callback overwrites it just
                        // before building its own request.
                        idToken = getTokenResult.getToken();

                        Request oauth_request = new Request.Builder()
                                .url(backendUrl+"v1/BeginConnectOAuth?FirebaseAuthorizationToken="+idToken)
                                .build();
                        // This endpoint receives the token as a query parameter, while every other
                        // endpoint here gets it in the FirebaseAuthorization header.
                        URL = backendUrl + "v1/BeginConnectOAuth?FirebaseAuthorizationToken="+idToken;
                    }
                });
        return URL;
    }

    public int paymentReadiness() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true).addOnSuccessListener(
                new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        idToken = getTokenResult.getToken();

                        // A plain GET, with the token sent in the custom FirebaseAuthorization
                        // header.
                        final Request payment_readiness = new Request.Builder()
                                .url(backendUrl+"v1/PaymentReadiness")
                                .header("FirebaseAuthorization", idToken)
                                .build();

                        new Thread(new Runnable() {
                            public void run() {
                                Response response;
                                final String jsonResponse;

                                try {
                                    // execute() blocks until the response arrives, which is why
                                    // this runs on its own thread rather than in the token
                                    // callback; an IOException skips the rest and leaves the
                                    // fields unchanged.
                                    response = httpClient.newCall(payment_readiness).execute();

                                    // Reads the whole response body into memory as text.
                                    jsonResponse = response.body().string();

                                    Gson gson = new Gson();
                                    Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
                                    // Into a Map<String,Object>, Gson turns JSON booleans into
                                    // Boolean and nested objects into LinkedTreeMap, which is why
                                    // Success is compared against Boolean true.
                                    Map<String, Object> json = gson.fromJson(jsonResponse, mapType);

                                    try {

                                        // Goes on only when Success is the boolean true; a missing
                                        // key, a null map or any read error lands in the empty
                                        // catch, and both statuses then keep the values from the
                                        // previous run.
                                        if (json.get("Success").equals(Boolean.valueOf(true))) {

                                            Object objectMap = json.get("Data");
                                            // Re-serializes the Data object to a JSON string so
                                            // org.json can read its fields by name.
                                            String jsonData = gson.toJson(objectMap, LinkedTreeMap.class);

                                            JSONObject jsonObject = new JSONObject(jsonData);
                                            accept_status = jsonObject.getString("accept_payments");
                                            send_status = jsonObject.getString("send_payments");

                                        }
                                    } catch (Exception e) {
                                    }
                                    // Until a successful response has set the statuses, the
                                    // result is 3.
                                    if ("true".equals(accept_status) && "true".equals(send_status)) {
                                        // Both "true" give 0, accept "true" with send "false"
                                        // gives 1, accept "false" with send "true" gives 2, and
                                        // any other pair, including null or other strings, gives
                                        // 3.
                                        payment_readiness_int = 0;
                                    } else if ("true".equals(accept_status) && "false".equals(send_status)) {
                                        payment_readiness_int = 1;
                                    } else if ("false".equals(accept_status) && "true".equals(send_status)) {
                                        payment_readiness_int = 2;
                                    } else {
                                        payment_readiness_int = 3;
                                    }
                                } catch (IOException | JsonSyntaxException e) {

                                }
                            }
                        }).start();
                    }
                });
        return payment_readiness_int;
    }

    public String authorizePayment(final String offer_id) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true).addOnSuccessListener(
                new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        idToken = getTokenResult.getToken();

                        MediaType JSON
                                = MediaType.parse("application/json; charset=utf-8");
                        try {
                            // JSONObject.quote escapes the id and adds the surrounding quotes, so
                            // the body stays valid JSON whatever characters offer_id holds.
                            RequestBody body = RequestBody.create("{\"offer_id\": " + JSONObject.quote(offer_id) + "}", JSON);

                            final Request authorize = new Request.Builder()
                                    .url(backendUrl+"v1/authorize_payment")
                                    .header("FirebaseAuthorization", idToken)
                                    .post(body)
                                    .build();

                            // The POST runs on a new thread for the same blocking reason as in
                            // paymentReadiness.
                            new Thread(new Runnable() {
                                public void run() {
                                    Response response;
                                    String jsonResponse;

                                    try {
                                        response = httpClient.newCall(authorize).execute();

                                        jsonResponse = response.body().string();

                                        Gson gson = new Gson();
                                        Type mapType = new TypeToken<Map<String, Object>>() {
                                        }.getType();
                                        Map<String, Object> json = gson.fromJson(jsonResponse, mapType);
                                        // The cast needs transaction_id to be a JSON string or
                                        // absent; an absent key sets charge_id to null.
                                        charge_id = (String) json.get("transaction_id");
                                    } catch (IOException | JsonSyntaxException e) {

                                    }
                                }
                            }).start();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        return charge_id;
    }

    public ArrayList<Card> getPaymentMethods() {

        // The returned list starts empty, and the worker thread adds cards to it through the cardz
        // field once the response is parsed.
        cardz = new ArrayList<>();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true).addOnSuccessListener(
                new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        idToken = getTokenResult.getToken();

                        final Request get_payment_methods = new Request.Builder()
                                .url(backendUrl+"v1/GetPaymentMethods")
                                .header("FirebaseAuthorization", idToken)
                                .build();

                        new Thread(new Runnable() {
                            public void run() {
                                Response response;
                                final String jsonResponse;

                                try {
                                    response = httpClient.newCall(get_payment_methods).execute();

                                    jsonResponse = response.body().string();

                                    Gson gson = new Gson();
                                    Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
                                    Map<String, Object> json = gson.fromJson(jsonResponse, mapType);

                                    try {

                                        // Uses the same Success check and Data unwrapping as
                                        // paymentReadiness.
                                        if (json.get("Success").equals(Boolean.valueOf(true))) {

                                            Object objectMap = json.get("Data");
                                            String jsonData = gson.toJson(objectMap, LinkedTreeMap.class);

                                            JSONObject jsonObject = new JSONObject(jsonData);
                                            // Data must hold a "cards" array, and each entry needs
                                            // id, last4, exp_month and exp_year, passed as strings
                                            // in that order to the Card constructor.
                                            JSONArray jsonArray = jsonObject.getJSONArray("cards");

                                            // An exception on one entry ends the loop through the
                                            // empty catch, so cards added before it stay in the
                                            // list.
                                            for(int i = 0 ; i < jsonArray.length() ; i++) {
                                                JSONObject object = jsonArray.getJSONObject(i);
                                                Card card = new Card(
                                                        object.getString("id"), 
                                                        object.getString("last4"), 
                                                        object.getString("exp_month"), 
                                                        object.getString("exp_year")
                                                );
                                                cardz.add(card);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                } catch (IOException | JsonSyntaxException e) {

                                }
                            }
                        }).start();
                    }
                });
        return cardz;
    }

    public String disassociateCard(final String payment_id) {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true).addOnSuccessListener(
                new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        idToken = getTokenResult.getToken();

                        MediaType JSON
                                = MediaType.parse("application/json; charset=utf-8");
                        try {
                            // Uses the same escaping as authorizePayment, under the key
                            // payment_id.
                            RequestBody body = RequestBody.create("{\"payment_id\": " + JSONObject.quote(payment_id) + "}", JSON);

                            final Request disassociate_card = new Request.Builder()
                                    .url(backendUrl+"v1/DisassociateCard")
                                    .header("FirebaseAuthorization", idToken)
                                    .post(body)
                                    .build();

                            new Thread(new Runnable() {
                                public void run() {
                                    Response response;
                                    String jsonResponse;

                                    try {
                                        response = httpClient.newCall(disassociate_card).execute();

                                        jsonResponse = response.body().string();

                                        Gson gson = new Gson();
                                        Type mapType = new TypeToken<Map<String, Object>>() {
                                        }.getType();
                                        Map<String, Object> json = gson.fromJson(jsonResponse, mapType);
                                        // Stores the payment_id from the response; a response
                                        // without that key sets return_id to null.
                                        return_id = (String) json.get("payment_id");
                                    } catch (IOException | JsonSyntaxException e) {

                                    }
                                }
                            }).start();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        return return_id;
    }
}
