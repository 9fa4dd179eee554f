package com.peltevan.cyberversal.ar;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.peltevan.cyberversal.Config;
import com.vuforia.ObjectTracker;
import com.vuforia.TargetFinder;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

/**
 * Runs Vuforia SDK, object tracker and cloud target finder setup in the background. It holds the
 * shared lock so shutdown cannot run at the same time, and reports success or failure to the
 * session on the UI thread.
 */
public class InitVuforiaTask extends AsyncTask<Void, Integer, Boolean> {

    private static String LOGTAG = "InitVuforiaTask";
    private Activity mActivity;
    private VuforiaSession mSession;
    private int mProgressValue = -1;
    private Object mLock;

    public InitVuforiaTask(Activity activity, VuforiaSession session,
                           Object vuforiaLock) {
        mActivity = activity;
        mSession = session;
        mLock = vuforiaLock;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Prevent the onDestroy() method to overlap with initialization:
        boolean status = false;

        try {
            synchronized (mLock) {

                // Vuforia initialization:
                status = initVuforiaSdk();

                status = initTracker();
                // Cloud target finder initialization:
                status = initTargetFinder();
            }
        } catch (Exception e) {
            status = false;
        } finally {
            // The lock reference is dropped after use, so this task instance cannot run its setup
            // a second time.
            mLock = null;
        }
        return status;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }


    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // Done loading the tracker, update application status:
            mSession.initComplete();
        } else {

            mSession.initFailed();
        }
    }

    private boolean initVuforiaSdk() {
        // Vuforia initialization (2 selects OpenGL ES 2.0):
        Vuforia.setInitParameters(mActivity,
                2,
                Config.getVuforiaLicenseKey());
        // The activity is only needed for setInitParameters; clearing it keeps the long-running
        // task from holding the activity.
        mActivity = null;

        do {
            // Vuforia.init() blocks until an initialization step is
            // complete, then it proceeds to the next step and reports
            // progress in percents (0 ... 90 ... 100)
            // If Vuforia.init() encounters an error, it returns a
            // negative number:
            mProgressValue = Vuforia.init();

            // Publish the progress value:
            publishProgress(mProgressValue);

            // Ignore the 100 progress step:
        } while ((!isCancelled()) && (mProgressValue >= 0)
                && (mProgressValue < 100));

        // A negative value is an error code. A cancel stops the loop early and still returns true
        // if the last step reported positive progress.
        return (mProgressValue > 0);
    }

    private boolean initTracker() {
        // Initialize the object tracker:
        TrackerManager trackerManager = TrackerManager.getInstance();
        Tracker tracker = trackerManager.initTracker(ObjectTracker
                .getClassType());
        if (tracker == null) {
            Log.e(
                    LOGTAG,
                    "Tracker not initialized. Tracker already initialized or the camera is already started");
            return false;
        }

        return true;
    }

    private boolean initTargetFinder() {
        TrackerManager trackerManager = TrackerManager.getInstance();

        ObjectTracker objectTracker = (ObjectTracker) trackerManager
                .getTracker(ObjectTracker.getClassType());
        TargetFinder targetFinder = objectTracker.getTargetFinder();

        final String kAccessKey = Config.getVuforiaDbAccessKey();
        final String kSecretKey = Config.getVuforiaDbSecret();

        // Initialize target finder:
        if (targetFinder.startInit(kAccessKey, kSecretKey)) {
            // Blocks until the cloud init finishes. If startInit returns false, the current init
            // state is read directly.
            targetFinder.waitUntilInitFinished();
        }

        int resultCode = targetFinder.getInitState();
        // Init state 2 means the target finder was initialized successfully
        return (resultCode == 2);
    }

}
