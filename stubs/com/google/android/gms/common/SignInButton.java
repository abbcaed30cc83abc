package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the sign-in service's button: a plain button.
 */
public class SignInButton extends Button {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
    }
}
