/*
 * A plain holder for one user's profile: contact details, image, rating and number of ratings,
 * social login ids, a device token, a deletion flag and three double timestamps. The
 * sixteen-argument constructor and the setters only store values; nothing validates or derives
 * them. Unlike the pantry item model, it does not implement Serializable.
 */
package com.draleno.recelery.Models;

public class UserInfo {


    /**
     * Leaves every String null, every number 0 and both booleans false until the setters fill
     * them.
     */
    public UserInfo() {

    }

    /**
     * num_ratings and rating arrive as boxed Integer and Double but are stored in primitive
     * fields, so passing null for either throws NullPointerException on unboxing. The argument
     * order also differs from the field order (id comes after image), and many String parameters
     * are adjacent, so swapped arguments still compile.
     */
    public UserInfo(String email, String image, String id, String lowercased, String name, Integer num_ratings, String phone, Double rating, boolean request, String social_id, String social_network, String deviceToken, boolean accountDeleted, double timestampSevenDay, double timestampTwelve, double timestampCart) {
        this.email = email;
        this.rating = rating;
        this.image= image;
        this.lowercased = lowercased;
        this.name = name;
        this.num_ratings = num_ratings;
        this.phone = phone;
        this.id = id;
        this.request=request;
        this.social_id=social_id;
        this.social_network=social_network;
        this.deviceToken=deviceToken;
        this.accountDeleted=accountDeleted;
        this.timestampSevenDay=timestampSevenDay;
        this.timestampTwelve=timestampTwelve;
        this.timestampCart=timestampCart;
    }

    /**
     * None of the fields has an initializer, so declaring them after the constructors changes
     * nothing at runtime.
     */
    private double rating;
    private String image;
    private int num_ratings;
    private String name;
    private String email;
    private String phone;
    /**
     * No method keeps lowercased in step with name; setName does not touch it, so callers must
     * update both.
     */
    private String lowercased;
    private String id;
    private boolean request;
    private String social_id;
    private String social_network;
    private String deviceToken;

    /**
     * Read through isAccountDeleted and written through setAccountDeleted; both boolean fields use
     * the is-prefix getter form that JavaBeans tools read as properties named request and
     * accountDeleted.
     */
    private boolean accountDeleted;

    /**
     * The three timestamps are plain doubles that default to 0.0; this class enforces no unit or
     * ordering between them.
     */
    private double timestampSevenDay;
    private double timestampTwelve;
    private double timestampCart;


    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public int getNum_ratings() {
        return num_ratings;
    }

    public void setNum_ratings(int num_ratings) {
        this.num_ratings = num_ratings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLowercased() {
        return lowercased;
    }

    public void setLowercased(String lowercased) {
        this.lowercased = lowercased;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The is-prefix form makes bean-style tools expose this as a property named request.
     */
    public boolean isRequest() {
        return request;
    }

    public void setRequest(boolean request) {
        this.request = request;
    }

    public String getSocial_id() {
        return social_id;
    }

    public void setSocial_id(String social_id) {
        this.social_id = social_id;
    }

    public String getSocial_network() {
        return social_network;
    }

    public void setSocial_network(String social_network) {
        this.social_network = social_network;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public boolean isAccountDeleted(){
        return this.accountDeleted;
    }
    public void setAccountDeleted(boolean isDeleted){
        this.accountDeleted=isDeleted;
    }

    public double getTimestampSevenDay() {
        return timestampSevenDay;
    }

    public void setTimestampSevenDay(double timestampSevenDay) {
        this.timestampSevenDay = timestampSevenDay;
    }

    public double getTimestampTwelve() {
        return timestampTwelve;
    }

    public void setTimestampTwelve(double timestampTwelve) {
        this.timestampTwelve = timestampTwelve;
    }

    public double getTimestampCart() {
        return timestampCart;
    }

    public void setTimestampCart(double timestampCart) {
        this.timestampCart = timestampCart;
    }
}
