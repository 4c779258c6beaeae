/*
 * Keeps the login session in a SharedPreferences instance passed in by the caller. login stores
 * the credentials and sets both the logged and registered flags, logout clears only the logged
 * flag, and the getters read values back with fixed defaults.
 */
package bdi.ryarenga.model;

import android.content.SharedPreferences;

public class SessionAuth {
    private SharedPreferences session;
    private static final String PREFS_PSEUDO = "pseudo";
    private static final String PREFS_PASS = "pass_word";
    private static final String PREFS_TOKEN = "token";
    private static final String PREFS_EMAIL = "email";
    private static final String PREFS_SALT = "salt";
    private static final String IS_LOGGED = "logged";
    private static final String IS_REGISTERD = "registered";
    /**
     * Public, unlike the other keys, so code outside this class can store and read a value under
     * the same key name.
     */
    public static final String REG_ID = "regFcmId";

    public SessionAuth(SharedPreferences prefs) {
        this.session = prefs;
    }

    public void login(String login, String email, String salt, String pass){
        SharedPreferences.Editor editor = session.edit();
        editor.putString(PREFS_PSEUDO, login);
        editor.putString(PREFS_PASS, pass);
        editor.putString(PREFS_EMAIL, email);
        editor.putString(PREFS_SALT, salt);
        editor.putBoolean(IS_LOGGED, true);
        editor.putBoolean(IS_REGISTERD, true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isLogged returns true right after this call.
        editor.apply();
    }

    /**
     * Leaves pseudo, password, email and salt in place; only the logged flag changes, and
     * registered stays true.
     */
    public void logout(){
        SharedPreferences.Editor editor = session.edit();
        editor.putBoolean(IS_LOGGED, false);
        editor.putBoolean(IS_REGISTERD, true);
        editor.apply();
    }

    public boolean isLogged(){
        return session.getBoolean(IS_LOGGED, false);
    }

    public boolean isRegistered(){
        return session.getBoolean(IS_REGISTERD, false);
    }

    public String getUsername(){
        return session.getString(PREFS_PSEUDO, "Someone");
    }

    public String getPass(){
        return session.getString(PREFS_PASS, "");
    }

    /**
     * No method of this class writes the token key, so this returns the empty default unless
     * another writer of these preferences has stored one.
     */
    public String getToken(){
        return session.getString(PREFS_TOKEN, "");
    }

    public String getFcmId() {
        return session.getString(REG_ID, "");
    }

    public String getSalt() {
        return session.getString(PREFS_SALT, "");
    }

    public void register() {
        SharedPreferences.Editor editor = session.edit();
        editor.putBoolean(IS_REGISTERD, true);
        editor.apply();
    }
}
