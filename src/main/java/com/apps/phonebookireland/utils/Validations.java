package com.apps.phonebookireland.utils;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Checks on form fields. The password and phone rules are the ones that the strings
 * entervalidpass and entervalidphoneno tell the user.
 */
public class Validations {

    public boolean isEmpty(TextView textView) {
        return textView.getText().toString().trim().isEmpty();
    }

    public boolean isEmail(TextView textView) {
        return Patterns.EMAIL_ADDRESS.matcher(textView.getText().toString().trim()).matches();
    }

    /**
     * At least 6 characters.
     */
    public boolean isValidPassword(TextView textView) {
        return textView.getText().toString().length() >= 6;
    }

    /**
     * 7 to 15 digits, with an optional leading +.
     */
    public boolean isValidPhoneNumber(TextView textView) {
        return textView.getText().toString().trim().matches("\\+?[0-9]{7,15}");
    }

    public boolean isSamePassword(EditText password, EditText confirmPassword) {
        return password.getText().toString().equals(confirmPassword.getText().toString());
    }
}
