/*
 * Generic contract for turning a source S into a target T; conversion failures surface as
 * JSONException.
 */
package net.calroza.metrobel.data.converter;

import org.json.JSONException;

public interface Converter<S, T> {

    T convert(S source) throws JSONException;

}
