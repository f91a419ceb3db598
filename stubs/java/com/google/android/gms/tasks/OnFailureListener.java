// Stand-in for the Google Play services Tasks API: called when a Task fails with an exception.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
