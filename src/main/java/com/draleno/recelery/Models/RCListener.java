/*
 * A generic callback with a success path and an error path that both receive the same type T.
 */
package com.draleno.recelery.Models;

public interface RCListener<T> { //RCListener = Callback

    void onResponse(T response);

    void onError(T error);

}
