/*
 * Represents a device account as a name and an account type, compared ignoring the case of the
 * name, and supplies account and display-name lookups. getAccounts reads all device accounts for
 * SAOSettings.isPro, which matches them against its whitelist through equals and hashCode. getName
 * prefers the stored custom username and, when it is empty, falls back to the device owner's
 * profile name, saving it so later calls use the stored value.
 */
package com.dalmefen.saolauncher;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

public final class User {
    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    public static final String ACCOUNT_TYPE_DROPBOX = "com.dropbox.android.account";

    @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
    public static Account[] getAccounts(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        return accountManager.getAccounts();
    }

    /**
     * Returns the stored name when it is set; otherwise it looks up the profile name, stores it as
     * the custom username and returns it. If no profile name is found, it returns the empty stored
     * value and repeats the lookup on the next call.
     */
    public static String getName(Context context) {
        String customUserName = SAOSettings.getCustomUsername(context);
        if (customUserName.isEmpty()) {
            String userName = getDefaultName(context);
            if (userName != null) {
                SAOSettings.setCustomUsername(context, userName);
                return userName;
            }
        }
        return customUserName;
    }

    @Nullable
    private static String getDefaultName(Context context) {
        // Returns null below API 14, or when the query gives no cursor, no rows or no display-name
        // column; once a cursor exists it is closed on every path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return null;
        Cursor c = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);

        if (c == null) {
            return null;
        }

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            int displayNameColumn = c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME);
            if (displayNameColumn == -1) {
                return null;
            }

            return c.getString(displayNameColumn);
        } finally {
            c.close();
        }
    }

    private final String mUserName;
    private final String mType;

    public User(String userName, String type) {
        mUserName = userName;
        mType = type;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // User names compare case-insensitively, so hash them that way too.
        return (getUserName().toLowerCase() + ":" + getType()).hashCode();
    }

    /**
     * Must agree with hashCode: both lower-case the name and keep the type as it is, so "Name" and
     * "name" with the same type are equal and hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof User) {
            User u = (User) obj;
            return getUserName().toLowerCase().equals(u.getUserName().toLowerCase()) && getType().equals(u.getType());
        }
        return false;
    }
}
