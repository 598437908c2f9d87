/*
 * Runs the Google Play in-app review flow for the current Unity activity in two chained
 * asynchronous steps. requestReviewFlow first obtains a ReviewInfo, and only if that succeeds does
 * launchReviewFlow use it to show the review. Each outcome is only logged, and no result is sent
 * back to Unity.
 */
package com.obvero.inappreview;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class InAppReview {
    private static final String TAG                           = "[TDSSDK]";

    public void RequestReview() {
        final ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        final Task<ReviewInfo> requestTask = manager.requestReviewFlow();
        requestTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.i(TAG, "ReviewManager.requestReviewFlow() success");
                final ReviewInfo reviewInfo = task.getResult();
                final Task<Void> launchTask = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                launchTask.addOnCompleteListener(task2 -> {
                    if (task2.isSuccessful()) {
                        Log.i(TAG, "ReviewManager.launchReviewFlow() success");
                    } else {
                        Log.i(TAG, "ReviewManager.launchReviewFlow() failed with exception " + task2.getException());
                    }
                });
            } else {
                // The cast assumes the failed request carries a ReviewException; its error code is
                // the only detail logged.
                final ReviewException exception = (ReviewException)task.getException();
                Log.i(TAG, "ReviewManager.requestReviewFlow() failed with error code " + exception.getErrorCode());
            }
        });
    }
}
