/*
 * Declares an empty public class with no fields or methods.
 */
package au.com.draviria.poc.android.models

public class ProductPlanExternalSyntheticBackport0 {
}
