/*
 * Points NameListFragment at the group list and opens its protected search to callers.
 */
package qsbk.app.im.contact;

import android.os.Bundle;

import qsbk.app.core.net.UrlConstants;

/**
 * The groups the user is in.
 */
public class ContactMyGroupFragment extends NameListFragment {

    public static ContactMyGroupFragment newInstance(int type) {
        ContactMyGroupFragment fragment = new ContactMyGroupFragment();
        Bundle args = new Bundle();
        // The type goes into the arguments so that it survives the fragment being recreated.
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getListUrl() {
        return UrlConstants.MY_GROUP_LIST;
    }

    public void setForSearch(String text) {
        // A null text clears the filter, the same as clearSearch.
        search(text);
    }
}
