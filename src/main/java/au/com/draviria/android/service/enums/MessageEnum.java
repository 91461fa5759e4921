/*
 * Ties each message key to an Android string resource ID returned by getId. MessageUtility turns
 * every constant into its text at setup.
 */
package au.com.draviria.android.service.enums;

import au.com.draviria.android.R;

public enum MessageEnum {
    REQUIRES_INTERNET_TITLE(R.string.REQUIRES_INTERNET_TITLE),
    REQUIRES_INTERNET(R.string.REQUIRES_INTERNET),
    CONNECTION_ERROR_TITLE(R.string.CONNECTION_ERROR_TITLE),
    CONNECTION_ERROR(R.string.CONNECTION_ERROR);

    int id;

    MessageEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
