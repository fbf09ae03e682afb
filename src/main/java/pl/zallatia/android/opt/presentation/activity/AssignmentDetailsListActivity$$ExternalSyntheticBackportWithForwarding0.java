/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package pl.zallatia.android.opt.presentation.activity;

public final class AssignmentDetailsListActivity$$ExternalSyntheticBackportWithForwarding0 {
}
