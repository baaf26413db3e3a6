/*
 * Helpers for filling in profile fields: selectInfo shows a single-choice dialog over a
 * string-array resource and writes the chosen entry into a TextView. pickContact and
 * getContactPhone read contact rows through ContentResolver queries on the contacts provider.
 * pickContact takes the Intent returned by a contact picker, joins each contact row to its phone
 * rows by contact ID, and keeps only numbers that are 11 digits starting with 1. Both contact
 * methods close the phone cursor they open for each contact.
 */
package com.quavito.oneloan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quavito.oneloan.entity.Contact;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  联系人，常用的可以获取的账户信息,AlertDialog
 */
public class SelectSimpleInfoUtils {
    /**
     *  选择
     * @param select 选择方式 id
     * @param textView 设置text
     * @param title 标题
     * */
    public static void selectInfo(final Context context, String title, final TextView textView, final int select){
        try{
            AlertDialog.Builder builder =new AlertDialog.Builder(context).setTitle(title);
            // select is a string-array resource ID used as the list items, with item 0 shown as
            // checked. On a tap the dialog is dismissed first, then the same array is loaded again
            // and indexed by which.
            builder.setSingleChoiceItems(select, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String status = context.getResources().getStringArray(select)[which];

                    textView.setText(status);
                }
        })
        .create()
        .show();
        }
        catch (Exception e){
            // Only failures while building or showing the dialog reach this branch, for example a
            // bad resource ID; the lookup inside onClick runs later, outside this try.
            textView.setHint("请选择");
        }


    }


    public static Contact pickContact(Context context,Intent data) {
        Contact mContact=new Contact();
        // Requires exactly 11 digits with a leading 1, checked after the cleanup done below.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        Uri contactData = data.getData();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(contactData, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 取得联系人姓名
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

                // Each row overwrites the name, so when there are several rows the last one wins.
                String contact = cursor.getString(nameFieldColumnIndex);
                mContact.setName(contact);
                // 取得电话号码
                String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{ContactId}, null);
                while (phone.moveToNext()) {
                    // "+86 138-0000-0000" is cleaned to "13800000000", which matches; numbers of
                    // other lengths or with other prefixes are skipped. Every match is added to
                    // the set, and the last match becomes the contact's phone number.
                    String PhoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("+86", "").replace(" ", "").replace("-", "");
                    Matcher matcher = pattern.matcher(PhoneNumber);
                    if (matcher.matches()) {
                        mContact.addSet(PhoneNumber);
                        mContact.setPhoneNumber(PhoneNumber);
                    }
                }
                phone.close();
            }
            cursor.close();
        }
        // If the query returns null or no rows match, this method sets no name or number on the
        // returned Contact.
        return mContact;

    }


    /**
     * The cursor must already sit on a contacts row that has HAS_PHONE_NUMBER and _ID columns; it
     * is neither moved nor closed here.
     */
    public static String  getContactPhone(Context context,Cursor cursor) {
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String result="";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactId}, null);
            if (phone.moveToFirst()) {
                // Every phone row overwrites result, so the method returns the last number in
                // query order, unformatted, or "" if the contact has no phone.
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = phone.getString(index);
                    result=phoneNumber;
                }

            }
            if (!phone.isClosed()) {
                phone.close();
            }
        }

        return result;
    }
}
