package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sandbox account as listed by IAltAccountManager.getAccountsDetail.
 */
public class AccountWrapper implements Parcelable {

    public Account account;

    public AccountWrapper(Account account) {
        this.account = account;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(account, flags);
    }

    public static final Creator<AccountWrapper> CREATOR = new Creator<AccountWrapper>() {
        @Override
        public AccountWrapper createFromParcel(Parcel source) {
            return new AccountWrapper(source.readTypedObject(Account.CREATOR));
        }

        @Override
        public AccountWrapper[] newArray(int size) {
            return new AccountWrapper[size];
        }
    };
}
