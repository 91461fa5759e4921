/*
 * Plain constants with no fields, told apart only by identity, name and ordinal.
 */
package au.com.draviria.android.service.enums;

public enum NotificationEnum {
    REFRESH_VIEW_FROM_MODEL,
    SHOW_HOME_TAB,
    SHOW_HOME_TAB_REFRESH_MODEL,
    SHOW_HOME_TAB_REFRESH_VIEW_FROM_MODEL,
    REFRESH_MODEL,
}
