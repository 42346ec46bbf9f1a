/*
 * Puts the test application into a logged-in state for a stored user. It reads the user row from
 * the backend, issues a token, and writes the token, the login record and the logged-in flag into
 * the application.
 */
package com.jalsarex.music.admin;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.NewUser;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Logs a stored user in the way the login screen does on success: token, login record, state. */
final class Login {
    private Login() {
    }

    static JalsarexApplication as(Backend b, int userId) throws Exception {
        JalsarexApplication app = (JalsarexApplication) RuntimeEnvironment.getApplication();
        JSONObject user = b.read(() -> b.find("users", "id", userId));
        NewUser u = new NewUser();
        u.setId(userId);
        // The token is saved as a preference and then passed to saveLoginUser, so both places hold
        // the same issued value.
        String token = b.read(() -> b.issueToken(userId));
        app.putPreference("jalsarex_token", token);
        JalsarexApplication.saveLoginUser(app, Collections.singletonList(u), user.getString("phone"),
                user.getString("nickName"), user.getString("headImg"), token);
        // The logged-in flag is written last, after the record is saved. The application is
        // returned so callers can read its state later.
        app.putPreference("login_token", "LOGINED");
        return app;
    }
}
