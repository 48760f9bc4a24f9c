/*
 * Collects the layout resource IDs of the app's screens under named int constants; as interface
 * fields they are implicitly public, static and final.
 */
package com.dorrovo.batterycharger;

import com.galneren.smartcharger.R;

public interface IActivityLookUp {

    int ACTIVITY_SPLASH_SCREEN = R.layout.activity_splash_screen;   

    int ACTIVITY_LOGIN_SCREEN = R.layout.activity_login;

    int ACTIVITY_FORGOT_PASSWORD_SCREEN = R.layout.activity_forgot_password;

    int ACTIVITY_RESET_PASSWORD_SCREEN = R.layout.activity_reset_password;

    int ACTIVITY_ADD_DEVICE = R.layout.activity_add_charger;

    int ACTIVITY_LOGIN_2_SCREEN = R.layout.activity_login_2;

    int ACTIVITY_QUICK_START_GUIDE = R.layout.activity_quick_start;

}
