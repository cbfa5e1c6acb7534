// Stand-in for the private SDK class com.android.absbase.service.JobAssignmentService: the SDK's
// background job service. No SDK jobs exist here, so start has nothing to run.
package com.android.absbase.service;

import android.content.Context;

public class JobAssignmentService {
    public static void start(Context context) {
    }
}
