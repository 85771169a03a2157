/*
 * Drives the account screens end to end against the running server: sign-up, field validation,
 * login, the three-step password reset and profile editing. Each test gets its own email and
 * mobile number built from n, so accounts from other tests or runs don't collide. The helpers sign
 * up or log in by typing into the real forms and clicking their buttons. Most tests first call
 * account, which waits until sign-up finishes so the account exists before logging in.
 */
package com.syrilin.kjsam.com.fairtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taxiserver.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTestBase {

    /**
     * Shared by all instances, so two tests created in the same millisecond still get different n.
     */
    private static final AtomicInteger accounts = new AtomicInteger();
    /**
     * n joins the clock modulo ten million with a running count. For example, a clock ending in
     * 1234567 with count 2 gives "12345672" and the mobile number "07712345672".
     */
    private final String n = System.currentTimeMillis() % 10000000 + "" + accounts.incrementAndGet();
    private final String email = "nimal" + n + "@mail.lk";

    /**
     * Returns as soon as Register is clicked, without waiting for the server; callers wait for
     * whatever outcome they expect.
     */
    private Registration signUp(String email, String contact) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnSignUp).performClick();
        Registration registration = next(login, Registration.class);
        type(registration, R.id.txtFirstName, "Nimal");
        type(registration, R.id.txtLastName, "Perera");
        type(registration, R.id.txtEmail, email);
        type(registration, R.id.txtContact, contact);
        type(registration, R.id.txtRegPassword, "secret 1");
        registration.findViewById(R.id.btnRegister).performClick();
        return registration;
    }

    private void account() {
        Registration registration = signUp(email, "077" + n);
        // The registration screen finishing is taken as the sign that the account was created.
        waitFor(registration::isFinishing);
    }

    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtLoginEmail, email);
        type(login, R.id.txtLoginPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void signUpCreatesOneAccountPerMobileNo() {
        Registration registration = signUp(email, "077" + n);
        waitFor(() -> "Account successfully Created!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(registration.isFinishing());

        // The second sign-up reuses the mobile number with a different email, so only the mobile
        // number can be the reason it is refused.
        Registration again = signUp("other" + email, "077" + n);
        waitFor(() -> "Mobile No Exist!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyOrBadFieldsFailValidationAndSendNothing() {
        Registration empty = signUp(email, "");
        // An empty mobile number, a malformed email and an empty login each fail their checks and
        // leave an error on the field.
        assertNotNull(((EditText) empty.findViewById(R.id.txtContact)).getError());
        Registration badEmail = signUp("not-an-email", "077" + n);
        assertNotNull(((EditText) badEmail.findViewById(R.id.txtEmail)).getError());
        LoginActivity login = logIn("", "");
        assertNotNull(((EditText) login.findViewById(R.id.txtLoginEmail)).getError());
        // LoginActivity.login shows a progress dialog before queuing its request, so no dialog at
        // all means the login was never sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logInSavesThePassengerAndOpensTheMap() {
        account();
        LoginActivity login = logIn(email, "secret 1");
        MainActivity main = nextWhenStarted(login, MainActivity.class);
        HashMap<String, String> saved = new Passenger(main).getPassenger();
        assertNotNull(saved.get("PassengerID"));
        // The saved contact must equal the one given at sign-up, which shows the login reply was
        // stored.
        assertEquals("077" + n, saved.get("ContactNo"));
        assertNotNull(main.findViewById(R.id.mapView));
    }

    @Test
    public void wrongPasswordShowsAnError() {
        account();
        LoginActivity login = logIn(email, "wrong");
        // This is the alert LoginActivity shows when the reply names no client.
        waitForAlert("Invalid Email or Password!!");
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing is saved, so the splash screen would still send this passenger to login.
        assertNull(new Passenger(login).getPassenger().get("PassengerID"));
    }

    @Test
    public void resetThePasswordWithTheMailedToken() {
        account();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnForgotPassword).performClick();
        ResetEmailActivity resetEmail = next(login, ResetEmailActivity.class);
        type(resetEmail, R.id.txtEmailResetToken, email);
        resetEmail.findViewById(R.id.btnsendEmailResetemail).performClick();

        ResetTokenActivity resetToken = nextWhenStarted(resetEmail, ResetTokenActivity.class);
        // The typed token is the one the server mailed for this email, read through
        // TaxiServer.mailbox.
        type(resetToken, R.id.txtResetToken, TaxiServer.mailbox(email));
        resetToken.findViewById(R.id.btnCheckToken).performClick();

        NewPasswordActivity newPassword = nextWhenStarted(resetToken, NewPasswordActivity.class);
        type(newPassword, R.id.txtNewPassword, "newsecret");
        type(newPassword, R.id.txtNewRePassword, "newsecret");
        newPassword.findViewById(R.id.btnChangePass).performClick();
        // Changing the password returns to the login screen, where the new password must then
        // work.
        nextWhenStarted(newPassword, LoginActivity.class);

        nextWhenStarted(logIn(email, "newsecret"), MainActivity.class);
    }

    @Test
    public void resetRefusesAnUnknownEmailAWrongTokenAndUnequalPasswords() {
        ResetEmailActivity resetEmail = Robolectric.buildActivity(ResetEmailActivity.class).setup().get();
        type(resetEmail, R.id.txtEmailResetToken, "nobody" + email);
        resetEmail.findViewById(R.id.btnsendEmailResetemail).performClick();
        // An email without an account can't be sent a token.
        waitForAlert("Failed To Send Email Try Again!!");

        account();
        Intent withEmail = new Intent().putExtra(ResetEmailActivity.EXTRA_MESSAGE, email);
        // The token and new-password screens are opened directly with the email extra that the
        // earlier screen would pass.
        ResetTokenActivity resetToken = Robolectric.buildActivity(ResetTokenActivity.class, withEmail).setup().get();
        type(resetToken, R.id.txtResetToken, "wrong");
        resetToken.findViewById(R.id.btnCheckToken).performClick();
        waitForAlert("Invalid Token Try Again!!");

        NewPasswordActivity newPassword = Robolectric.buildActivity(NewPasswordActivity.class, withEmail).setup().get();
        type(newPassword, R.id.txtNewPassword, "one");
        type(newPassword, R.id.txtNewRePassword, "two");
        newPassword.findViewById(R.id.btnChangePass).performClick();
        waitForAlert("Passwords Doesn't Match!");
        // equal passwords without a checked token are refused by the server
        type(newPassword, R.id.txtNewRePassword, "one");
        newPassword.findViewById(R.id.btnChangePass).performClick();
        waitForAlert("Failed To Change Password Try Again!");
    }

    @Test
    public void profileShowsThePassengerAndSavesAnEdit() {
        account();
        MainActivity main = nextWhenStarted(logIn(email, "secret 1"), MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.profile);
        ProfileActivity profile = next(main, ProfileActivity.class);
        assertEquals(email, text(profile, R.id.profileEmail));
        assertEquals("Nimal", text(profile, R.id.profileFname));

        shadowOf(profile).clickMenuItem(R.id.editDetails);
        EditProfileOneActivity edit = next(profile, EditProfileOneActivity.class);
        // The editor starts with the contact saved at login.
        assertEquals("077" + n, text(edit, R.id.txtEditContact));
        type(edit, R.id.txtEditFname, "Kamal");
        type(edit, R.id.txtEditEmail, "kamal" + n + "@mail.lk");
        edit.findViewById(R.id.btnSaveProfile).performClick();

        // Saving reopens the profile, which must show the edited name and email.
        ProfileActivity shown = nextWhenStarted(edit, ProfileActivity.class);
        assertEquals("Kamal", text(shown, R.id.profileFname));
        assertEquals("kamal" + n + "@mail.lk", text(shown, R.id.profileEmail));
        // the server has the new email too
        nextWhenStarted(logIn("kamal" + n + "@mail.lk", "secret 1"), MainActivity.class);
    }
}
