// Stand-in for the Google Play services Tasks API: called when a Task completes successfully.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
