/*
 * Wraps one private preferences file behind a single instance: init builds it, getSharedPreference
 * hands it out, and each getter returns a fixed default until its setter has stored a value. The
 * launch flow and RemoteCommonConfigUtil read and write these flags and version numbers to decide
 * whether a policy dialog shows.
 */
package com.cysano.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The privacy policy state kept between launches. The application calls init before any screen
 * reads it.
 */
public class Preferences {

    private static final String FILE_NAME = "common_preferences";
    private static final String FIRST_LAUNCHER = "isFirstLauncher";
    private static final String REMOTE_PRIVACY_POLICY_VERSION = "remotePrivacyPolicyVersion";
    private static final String LOCAL_PRIVACY_POLICY_VERSION = "localPrivacyPolicyVersion";
    private static final String EXIT_WHEN_DISAGREE_PRIVACY_POLICY = "isExitWhenDisagreePrivacyPolicy";
    private static final String PRIVACY_POLICY_AGREE = "isPrivacyPolicyAgree";
    private static final String PRIVACY_POLICY_UPDATE_AGREE = "isPrivacyPolicyUpdateAgree";

    /**
     * Null until init runs, so getSharedPreference returns null before that.
     */
    private static Preferences sharedPreference;

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the instance can outlive any
        // screen; calling init again replaces the instance.
        sharedPreference = new Preferences(context.getApplicationContext());
    }

    public static Preferences getSharedPreference() {
        return sharedPreference;
    }

    public boolean isFirstLauncher() {
        // True until something stores false, so a fresh install counts as the first launch.
        return preferences.getBoolean(FIRST_LAUNCHER, true);
    }

    public void setIsFirstLauncher(boolean isFirstLauncher) {
        // apply changes the in-memory value at once and writes it to disk in the background.
        preferences.edit().putBoolean(FIRST_LAUNCHER, isFirstLauncher).apply();
    }

    public int getRemotePrivacyPolicyVersion() {
        // Both versions default to 1, so with nothing stored they are equal and neither counts as
        // newer.
        return preferences.getInt(REMOTE_PRIVACY_POLICY_VERSION, 1);
    }

    public void setRemotePrivacyPolicyVersion(int version) {
        preferences.edit().putInt(REMOTE_PRIVACY_POLICY_VERSION, version).apply();
    }

    public int getLocalPrivacyPolicyVersion() {
        return preferences.getInt(LOCAL_PRIVACY_POLICY_VERSION, 1);
    }

    public void setLocalPrivacyPolicyVersion(int version) {
        preferences.edit().putInt(LOCAL_PRIVACY_POLICY_VERSION, version).apply();
    }

    public boolean isExitWhenDisagreePrivacyPolicy() {
        return preferences.getBoolean(EXIT_WHEN_DISAGREE_PRIVACY_POLICY, true);
    }

    public void setIsExitWhenDisagreePrivacyPolicy(boolean isExit) {
        preferences.edit().putBoolean(EXIT_WHEN_DISAGREE_PRIVACY_POLICY, isExit).apply();
    }

    public boolean getIsPrivacyPolicyAgree() {
        return preferences.getBoolean(PRIVACY_POLICY_AGREE, false);
    }

    public void setIsPrivacyPolicyAgree(boolean isAgree) {
        preferences.edit().putBoolean(PRIVACY_POLICY_AGREE, isAgree).apply();
    }

    public boolean isPrivacyPolicyUpdateAgree() {
        return preferences.getBoolean(PRIVACY_POLICY_UPDATE_AGREE, false);
    }

    public void setIsPrivacyPolicyUpdateAgree(boolean isAgree) {
        preferences.edit().putBoolean(PRIVACY_POLICY_UPDATE_AGREE, isAgree).apply();
    }
}
