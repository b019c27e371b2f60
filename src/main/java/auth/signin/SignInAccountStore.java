/*
 * Reads a stored Google sign-in account from the app's private shared preferences. One instance
 * per process is created lazily from the application context under a static lock.
 * getDefaultAccount first reads the key of the default account, then reads the string stored under
 * "googleSignInAccount:" plus that key and hands it to GoogleSignInAccount.T. A missing key, a
 * missing entry or a JSONException all yield null. Each preference read takes a per-instance lock.
 */
package auth.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import androidx.core.util.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInAccountStore
{
    /**
     * Guards creation of the shared instance, so concurrent first calls build only one.
     */
    private static final Lock instanceLock = new ReentrantLock();
    @GuardedBy("sLk")
    private static SignInAccountStore instance;
    private final Lock lock = new ReentrantLock();

    @GuardedBy("mLk")
    private final SharedPreferences preferences;

    private SignInAccountStore(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * A null context fails the precondition check before the lock is taken. The application
     * context is stored, so the singleton never holds the caller's own context.
     */
    public static SignInAccountStore getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * Joins prefix and key with a colon, e.g. ("googleSignInAccount", "abc") gives
     * "googleSignInAccount:abc"; the builder is sized to that exact length.
     */
    private static String composeKey(String prefix, String key) {
        return new StringBuilder((String.valueOf(prefix).length() + 1) + String.valueOf(key).length())
                .append(prefix)
                .append(":")
                .append(key)
                .toString();
    }

    /**
     * A null or empty key returns null without reading preferences.
     */
    @Nullable
    private final GoogleSignInAccount loadAccount(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String str = readString(composeKey("googleSignInAccount", key));
        if (str != null) {
            try {
                // A JSONException here is reported as null rather than thrown.
                return GoogleSignInAccount.T(str);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    private final String readString(String key) {
        this.lock.lock();
        try {
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * The first read yields the key, and the second read uses it to find the stored account.
     */
    @Nullable
    public GoogleSignInAccount getDefaultAccount() {
        return loadAccount(readString("defaultGoogleSignInAccount"));
    }
}
