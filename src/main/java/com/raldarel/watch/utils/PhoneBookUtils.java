/*
 * Writes a watch's phone number into the device contacts under a given display name, or deletes
 * the contacts holding that number, then calls listener.onFinish either way. addContact creates an
 * empty raw contact, attaches a name row and a mobile phone row to it, then records the watch id
 * with LastLoginUtils so callers can check containsWatch. A missing contacts permission surfaces
 * as a SecurityException, which is only logged.
 */
package com.raldarel.watch.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.raldarel.watch.entitydb.Watch;
import com.raldarel.watch.listener.PhoneBookListener;

/**
 * 把手表的号码加入或移出手机通讯录
 */
public class PhoneBookUtils {
    private final Context context;
    private final Watch watch;
    private final String name;
    private final PhoneBookListener listener;

    public PhoneBookUtils(Context context, Watch watch, String account, String name, PhoneBookListener listener) {
        this.context = context;
        this.watch = watch;
        this.name = name;
        this.listener = listener;
    }

    public void addContact() {
        try {
            ContentResolver resolver = context.getContentResolver();
            // The new raw contact's id comes from the returned uri. The two data rows below link
            // to it through RAW_CONTACT_ID, giving three inserts per call.
            long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            resolver.insert(Data.CONTENT_URI, values);
            // clear lets the same ContentValues be reused; without it the name column would carry
            // into the phone row.
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, watch.getPhone());
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, values);
            // Reached only when every insert succeeded, so a refused insert leaves the watch
            // unrecorded.
            new LastLoginUtils(context).addWatch(watch.getWatchID());
        } catch (SecurityException e) {
            L.log("addContact " + e);
        }
        // Called after success and after a caught SecurityException alike.
        listener.onFinish();
    }

    public void deleteContact() {
        try {
            ContentResolver resolver = context.getContentResolver();
            // Selects the raw contact id of every phone row whose number equals the watch phone.
            Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
                    Data.MIMETYPE + "=? AND " + Phone.NUMBER + "=?", new String[]{Phone.CONTENT_ITEM_TYPE, watch.getPhone()}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Deleting the raw contact removes its name and phone rows with it. Several
                    // contacts with the same number are all deleted.
                    resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, cursor.getLong(0)), null, null);
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            L.log("deleteContact " + e);
        }
        listener.onFinish();
    }
}
