/*
 * Lists two status values, ACTIVE and UNKNOWN, with no other data.
 */
package au.com.draviria.android.model.enums;

public enum StatusEnum {
    ACTIVE, UNKNOWN
}
