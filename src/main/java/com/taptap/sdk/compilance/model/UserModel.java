/*
 * Holds the current compliance user, their UserAntiConfig and a set of holiday strings as static
 * state behind a singleton. updateIdentifyState builds a UserInfo from an identity result plus the
 * user ID held by TapComplianceInternal. unbindUser clears the user. updateUserAntiConfig
 * refreshes the holidays and the config together.
 */
package com.taptap.sdk.compilance.model;

import com.taptap.sdk.compilance.bean.IdentityVerifyState;
import com.taptap.sdk.compilance.bean.TimeRangeConfig;
import com.taptap.sdk.compilance.bean.UserAntiConfig;
import com.taptap.sdk.compilance.bean.UserInfo;
import com.taptap.sdk.compilance.internal.TapComplianceInternal;

import java.util.HashSet;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UserModel {
    public static final UserModel INSTANCE = new UserModel();
    private static UserInfo currentUser;
    private static UserAntiConfig currentUserAntiConfig;
    private static final HashSet<String> holidaySet = new HashSet<>();

    private UserModel() {
    }

    public final UserInfo getCurrentUser() {
        return currentUser;
    }

    public final UserAntiConfig getCurrentUserAntiConfig() {
        return currentUserAntiConfig;
    }

    /**
     * Returns the live set, not a copy, so callers see its contents change on the next config
     * update.
     */
    public final HashSet<String> getHolidaySet() {
        return holidaySet;
    }

    public final void setCurrentUserAntiConfig(UserAntiConfig currentUserAntiConfig) {
        // Stores the config directly, without the local-section check or holiday refresh that
        // updateUserAntiConfig performs.
        UserModel.currentUserAntiConfig = currentUserAntiConfig;
    }

    public final void updateCurrentUserInfo(UserInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        currentUser = info;
    }

    public final void updateIdentifyState(IdentityVerifyState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        String accessToken = state.getAccessToken();
        int ageLimit = state.getAgeLimit();
        String userId = TapComplianceInternal.INSTANCE.getUserId();
        // Only user ID, age limit and token are filled; the other fields get null, 0 or 0L,
        // replacing everything the previous user held.
        updateCurrentUserInfo(new UserInfo(null, userId, ageLimit, accessToken, 0, 0L, null));
    }

    public final void unbindUser() {
        currentUser = null;
    }

    public final void updateUserAntiConfig(UserAntiConfig antiConfig) {
        Intrinsics.checkNotNullParameter(antiConfig, "antiConfig");
        // A config without a local section is ignored entirely, leaving the holidays and the
        // stored config as they were.
        if (antiConfig.getLocal() == null) {
            return;
        }
        // Cleared before refilling so earlier holidays do not linger; if the time range or holiday
        // list is null, the set ends empty while the config is still stored.
        holidaySet.clear();
        TimeRangeConfig timeRange = antiConfig.getLocal().getTimeRange();
        if (timeRange != null) {
            List<String> holidays = timeRange.getHolidays();
            if (holidays != null) {
                holidaySet.addAll(holidays);
            }
        }
        currentUserAntiConfig = antiConfig;
    }
}
