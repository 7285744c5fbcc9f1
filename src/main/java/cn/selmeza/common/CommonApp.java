/*
 * Keeps process-wide game state in the Application singleton sApp. onCreate reads the stored
 * privacy flag, raises the stored launch count and registers for activity lifecycle callbacks.
 * Those callbacks count started activities to detect when the whole app goes to the background and
 * when the main activity comes back. The main activity registers itself and its script adapter
 * through onMainActivityCreated, and later ad-click timing and exitGame depend on them. Permission
 * requests are throttled by a stored timestamp, and each answer goes back to the one pending
 * PermissionInterface.
 */
package cn.selmeza.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's Application: launch count and privacy flag kept across starts, the main activity
 * and its script adapter, the move to and from the background, the permission request and the
 * exit.
 */
public class CommonApp extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "hf2017";
    private static final String KEY_LAUNCH_TIME_CNT = "hf_launch_time_cnt";
    private static final String KEY_PRIVACY_AGREED = "hf_privacy_agreed";
    private static final String KEY_PERMISSION_TIME = "hf_permission_request_time";
    /** After one request the permissions are not asked again for two days. */
    private static final long PERMISSION_COLD_TIME = 48L * 60 * 60 * 1000;
    /**
     * Links an answer to checkAndRequestPermissions; answers that carry any other code are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1024;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    /** Leaving the game this soon after an ad click counts as going to the ad. */
    private static final long AD_CLICK_LEAVE_WINDOW = 10_000L;

    /**
     * Set in onCreate, so getApp returns null before the Application has been created.
     */
    private static CommonApp sApp;

    public Activity mMainActivity;
    /** True when a start before this one already reached the game, where privacy was agreed. */
    protected boolean privacyAgreedBeforeAppOnCreate;
    private CommonJniAdapter mJniAdapter;
    private int mLaunchTimeCnt;
    /**
     * Started minus stopped activities; zero means no activity of the app is visible.
     */
    private int mStartedActivities;
    /**
     * Set when the count drops to zero and cleared only when the main activity starts again, so
     * another activity starting first does not count as a hot start.
     */
    private boolean mInBackground;
    private long mLeaveAppTime;
    private PermissionInterface mPermissionInterface;

    public static CommonApp getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        HFLocalStorage.init(this);
        privacyAgreedBeforeAppOnCreate = HFLocalStorage.getItem(KEY_PRIVACY_AGREED) != null;
        // A missing or unparsable count counts as 0, so the first launch stores 1 and a stored 4
        // becomes 5.
        mLaunchTimeCnt = parseInt(HFLocalStorage.getItem(KEY_LAUNCH_TIME_CNT)) + 1;
        HFLocalStorage.setItem(KEY_LAUNCH_TIME_CNT, String.valueOf(mLaunchTimeCnt));
        registerActivityLifecycleCallbacks(this);
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void onMainActivityCreated(Activity activity, CommonJniAdapter adapter) {
        mMainActivity = activity;
        mJniAdapter = adapter;
        // Any non-null value counts as agreed, so this write alone makes later starts treat
        // privacy as accepted.
        HFLocalStorage.setItem(KEY_PRIVACY_AGREED, "1");
    }

    /** The game's scripts entered the main game. */
    public void onEnterMainGame() {
        Log.d(TAG, "onEnterMainGame");
    }

    /** The main activity came back from the background. */
    public void onMainActivityHotStart() {
        Log.d(TAG, "onMainActivityHotStart");
    }

    public long getLeaveAppTime() {
        return mLeaveAppTime;
    }

    public boolean isBackFromAdClick() {
        long clickTime = mJniAdapter == null ? 0 : mJniAdapter.getAds().getAdClickTime();
        // The click must come no later than the leave and within the window. A click at 1,000 and
        // a leave at 8,000 give 7,000 < 10,000, true. A leave at 12,000 gives 11,000, false.
        // Without an adapter the click time is 0, which always fails.
        return clickTime > 0 && clickTime <= mLeaveAppTime && mLeaveAppTime - clickTime < AD_CLICK_LEAVE_WINDOW;
    }

    public void exitGame() {
        if (mMainActivity != null) {
            mMainActivity.finishAffinity();
        }
        // The process ends even when no main activity was registered.
        Process.killProcess(Process.myPid());
    }

    public CommonJniAdapter getJniAdapter() {
        return mJniAdapter;
    }

    public int getLaunchTimeCnt() {
        return mLaunchTimeCnt;
    }

    /** Asks for the missing permissions, unless all are granted or they were asked lately. */
    public void checkAndRequestPermissions(Activity activity, PermissionInterface permissionInterface) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        long now = System.currentTimeMillis();
        long lastAsked = 0;
        try {
            String saved = HFLocalStorage.getItem(KEY_PERMISSION_TIME);
            // A missing or unparsable time leaves lastAsked at 0, which never blocks a request.
            lastAsked = saved == null ? 0 : Long.parseLong(saved);
        } catch (NumberFormatException ignored) {
        }
        // If everything is granted, or the last request was under 48 hours ago, the caller hears
        // at once and nothing is shown. A request made 47 hours ago skips asking even though a
        // permission is missing.
        if (missing.isEmpty() || now - lastAsked < PERMISSION_COLD_TIME) {
            permissionInterface.onAlreadyGetAllPermissionsOrInColdTime();
            return;
        }
        // The time is saved before the system dialog appears, so the cold time starts even if no
        // answer arrives.
        HFLocalStorage.setItem(KEY_PERMISSION_TIME, String.valueOf(now));
        // A later request replaces a caller that is still waiting.
        mPermissionInterface = permissionInterface;
        permissionInterface.onWaitPermissionsResult();
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    /** The main activity hands on the answer to {@link #checkAndRequestPermissions}. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Read once and cleared before the call, so each request's caller hears at most one
        // answer.
        PermissionInterface waiting = mPermissionInterface;
        if (requestCode == PERMISSION_REQUEST_CODE && waiting != null) {
            mPermissionInterface = null;
            waiting.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        if (activity == mMainActivity && mInBackground) {
            mInBackground = false;
            onMainActivityHotStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero on an unmatched stop.
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
        if (mStartedActivities == 0) {
            mInBackground = true;
            // This also runs when the count was already zero, which moves the leave time forward.
            mLeaveAppTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
