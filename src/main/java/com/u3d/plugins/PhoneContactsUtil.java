package com.u3d.plugins;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneContactsUtil {
    /**
     * The phone numbers of the contacts as a JSON array of {name, phone}; null when they cannot be
     * read, for example without READ_CONTACTS.
     */
    public static String GetPhoneContacts(Context context) {
        // Read back by index below, 0 then 1; reorder both together.
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers appears
        // twice.
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            // A null cursor gives Unity null, as any other failure does.
            if (cursor == null) return null;
            JSONArray contacts = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("name", cursor.getString(0));
                contact.put("phone", cursor.getString(1));
                contacts.put(contact);
            }
            return contacts.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
