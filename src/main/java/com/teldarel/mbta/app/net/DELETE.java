package com.teldarel.mbta.app.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

/**
 * DELETE request method that allows a request body, as a work-around for the
 * Retrofit DELETE annotation which does not accept one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value="DELETE", hasBody=true)
public @interface DELETE {
  String value();
}
