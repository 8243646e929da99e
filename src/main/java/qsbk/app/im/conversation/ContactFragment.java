/*
 * Feeds the inherited name list the contact-list URL, and lets callers turn its search on or off.
 */
package qsbk.app.im.conversation;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.im.contact.NameListFragment;

/**
 * The user's contacts (users who follow each other).
 */
public class ContactFragment extends NameListFragment {

    @Override
    protected String getListUrl() {
        return UrlConstants.CONTACT_LIST;
    }

    public void setForSearch(boolean forSearch, String text) {
        // When search is off, null is passed and text is ignored.
        search(forSearch ? text : null);
    }
}
