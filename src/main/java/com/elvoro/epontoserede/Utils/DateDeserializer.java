/*
 * Gson deserializer that turns the server's date strings into Date, with null for JSON null or an
 * empty string, and a JsonParseException for text that does not match.
 */
package com.elvoro.epontoserede.Utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the server's dates, written as "yyyy-MM-dd'T'HH:mm:ss". A null or empty value gives null.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    private static final String FORMATO_DATA = "yyyy-MM-dd'T'HH:mm:ss";

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String data = json.getAsString();
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
            // uses the default time zone, and parse(String) may stop before the end of the text,
            // so "2020-01-02T03:04:05.123" parses and the ".123" is ignored.
            return new SimpleDateFormat(FORMATO_DATA).parse(data);
        } catch (ParseException e) {
            // Wrapping the error makes Gson report the bad date as a parse failure of the whole
            // document instead of returning a partial object.
            throw new JsonParseException(e);
        }
    }
}
