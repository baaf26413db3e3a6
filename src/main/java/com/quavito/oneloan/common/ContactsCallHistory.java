package com.quavito.oneloan.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Button;

import com.quavito.library.utils.LogUtils;
import com.quavito.oneloan.entity.AddressBookEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Results build up in instance lists that are never cleared, so calling the same method twice on
 * one instance returns duplicate entries.
 */
public class ContactsCallHistory {
    public Context mContext = null;
    // 联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;
    // 联系人lookup键
    private static final int PHONES_CONTACT_LOOKUP_INDEX = 2;
    // 访问次数
    private static final int PHONES_CONTACT_CONTACTED_INDEX = 3;
    //最后一次访问时间
    private static final int PHONES_CONTACT_TIME_INDEX = 4;

    // 手机号码地址本列集合
    private ArrayList<AddressBookEntity> addressBookEntities = new ArrayList<AddressBookEntity>();
    // 通话记录集合
    private ArrayList<AddressBookEntity> callRecordEntities = new ArrayList<AddressBookEntity>();

    private Cursor cursor = null;
    private Button btnRead = null;
    /**
     * Running totals of call durations in seconds, kept across calls on the same instance.
     */
    long incoming = 0;
    long outgoing = 0;

    //电话信息投影
    private static final String[] PHONES_PROJECTION = new String[]{
//            0                          1                                  2                              3               4
            ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.TIMES_CONTACTED, ContactsContract.Contacts.LAST_TIME_CONTACTED,};

    /***
     * 读取手机通讯录
     **/
    private void getPhoneContacts() {
        // 得到ContentResolver对象
        ContentResolver cr = mContext.getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                AddressBookEntity addressBookEntity = new AddressBookEntity();
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //得到联系人ID
                String contactid = phoneCursor.getString(PHONES_CONTACT_LOOKUP_INDEX);
                //得到联系人次数
                String times_contacted = phoneCursor.getString(PHONES_CONTACT_CONTACTED_INDEX);
                //最后一次联系时间
                String last_time_contacted = phoneCursor.getString(PHONES_CONTACT_TIME_INDEX);

                addressBookEntity.setmContactsId("" + contactid);
                addressBookEntity.setmContactsName(contactName);
                addressBookEntity.setmContactsNumber(phoneNumber);
                addressBookEntity.setTimes_contacted(times_contacted);
                // The column holds epoch milliseconds; parseLong throws if the value is not
                // numeric.
                if (last_time_contacted != null) {

                    SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(Long
                            .parseLong(last_time_contacted));
                    String time = sfd.format(date);
                    addressBookEntity.setLast_time_contacted(time);
                }
                // The source label is the only thing that tells phone entries apart from SIM
                // entries in the shared list.
                addressBookEntity.setSource("本地");
                // 把联系人信息加入集合
                addressBookEntities.add(addressBookEntity);
            }
            phoneCursor.close();
        }
        //获取sim卡联系人
        getSIMContacts();
    }

    /**
     * 获取sim卡联系人方法
     */
    private void getSIMContacts() {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY goes on to read the SIM; every other state returns without adding
        // entries.
        int simState = mTelephonyManager.getSimState();
        //判断sim卡状态
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                break;
            default:
                LogUtils.i("没有SIM卡");
                return;
        }

        ContentResolver resolver = mContext.getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                AddressBookEntity addressBookEntity = new AddressBookEntity();
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //得到联系人ID
                String contactid = phoneCursor.getString(PHONES_CONTACT_LOOKUP_INDEX);
                //得到联系人次数
                String times_contacted = phoneCursor.getString(PHONES_CONTACT_CONTACTED_INDEX);
                //最后一次联系时间
                String last_time_contacted = phoneCursor.getString(PHONES_CONTACT_TIME_INDEX);


                addressBookEntity.setmContactsId("" + contactid);
                addressBookEntity.setmContactsName(contactName);
                addressBookEntity.setmContactsNumber(phoneNumber);
                addressBookEntity.setTimes_contacted(times_contacted);
                if (last_time_contacted != null) {

                    SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(Long
                            .parseLong(last_time_contacted));
                    String time = sfd.format(date);
                    addressBookEntity.setLast_time_contacted(time);
                }
                addressBookEntity.setSource("SIM卡");
                // 把联系人信息加入集合
                addressBookEntities.add(addressBookEntity);
            }
            phoneCursor.close();
        }

    }

    /**
     * Returns the instance's own list, so later calls keep adding to the list already handed out.
     */
    public ArrayList<AddressBookEntity> doPhoneMessage(Context context) {
        this.mContext = context;
        getPhoneContacts();
        return addressBookEntities;
    }

    /***
     * 读取通话记录
     **/
    public ArrayList<AddressBookEntity> doRecordseMessage(Context context) {
        this.mContext = context;
        callRecords();
        return callRecordEntities;
    }

    //读取通话记录
    private void callRecords() {
        // Newest calls come first, and the running total in each entry follows that order.
        cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECT, null, null, "date desc");
        if (null == cursor) {
            return;
        }
        // An empty cursor is closed early because the do-while below would read a row even when
        // moveToFirst fails.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        // 遍历所有的通话记录
        do {
            AddressBookEntity addressBookEntity = new AddressBookEntity();


            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(Long
                    .parseLong(cursor.getString(cursor
                            .getColumnIndexOrThrow(CallLog.Calls.DATE))));
            String time = sfd.format(date);
            long duration = cursor.getLong(cursor
                    .getColumnIndex(CallLog.Calls.DURATION));
            String typestrone = "";
            // Index 5 is TYPE in PROJECT: 1 is incoming, 2 is outgoing, 3 is missed, and any other
            // value is labelled as hung up.
            if (cursor.getString(5).equals("1")) {
                typestrone = "来电";
                incoming += duration;

            } else if (cursor.getString(5).equals("2")) {
                typestrone = "拨出";
                outgoing += duration;
            } else if (cursor.getString(5).equals("3")) {
                typestrone = "未接";
            } else {
                typestrone = "挂断";
            }
            addressBookEntity.setmContactsName(cursor.getString(1));
            addressBookEntity.setmContactsNumber(cursor.getString(2));
            addressBookEntity.setType(typestrone);
            addressBookEntity.setLast_time_contacted(time);
            // A cumulative total, not this call's duration. For example, an incoming 30s call,
            // then an outgoing 20s call, then a missed call store 30, 50 and 50.
            addressBookEntity.setSum_last_time_contacte(incoming + outgoing);
            callRecordEntities.add(addressBookEntity);

        } while (cursor.moveToNext());
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The order here must match the hard-coded indexes 1, 2 and 5 used in callRecords.
     */
    final String[] PROJECT = new String[]{
            "_id",//0
            CallLog.Calls.CACHED_NAME,//打出或打入的电话对象名称
            CallLog.Calls.NUMBER,//电话号码
            CallLog.Calls.DATE,//通话时间
            CallLog.Calls.DURATION,//通话时长
            CallLog.Calls.TYPE,//通话类型（3类,1-打入,2-打出,3-未接）
            CallLog.Calls.NEW,//是否为新记录
    };

}
