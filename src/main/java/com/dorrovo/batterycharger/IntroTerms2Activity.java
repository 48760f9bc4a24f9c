/*
 * Shows the terms of use from a bundled HTML asset as the second first-launch screen, and the user
 * can go on only by agreeing. onCreate sets up the action bar, finds the views and attaches
 * listeners, then loads the page. Agreeing stores the first-launch acceptance in the session
 * before opening GetStartedActivity; disagreeing shows a non-cancelable notice and stays here. No
 * WebViewClient is set, so links in the page get WebView's default handling.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

/**
 * Screen shown at first launch with the terms of use, which the user
 * has to accept to go on
 *
 */
public class IntroTerms2Activity extends BaseFragmentActivity implements View.OnClickListener {
    
    public final String TAG = IntroTerms2Activity.class.getSimpleName();
    
    /**
     * @VIEW REFERENCED
     */
    private WebView mTermsCondition;
    
    private Button mAgreeButton ;
    
    private Button mDisagreeButton ;
    
    /***************************************************************************  
     *                                                                         *
     *                             LC                                          *
     *                                                                         *
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_tc_2);
        
        /** SETTING UP ACTION BAR */
        settingActionBar();

        /** INITIALIZE ALL THE COMPONENTS */
        initComponent();
        
        setWebpage();
    }
    

    /***************************************************************************  
     *                                                                         *
     *                          Action Handler                                 *
     *                                                                         *
     **************************************************************************/    
    private void initComponent() {
        
        // setWebpage loads into this view, so this method has to run first; onCreate keeps that
        // order.
        mTermsCondition = findViewById(R.id.tou_webview);
                        
        mAgreeButton = findViewById(R.id.tou_agree_button);
        
        mDisagreeButton = findViewById(R.id.tou_disagree_button);
        
        mAgreeButton.setOnClickListener(this);
        
        mDisagreeButton.setOnClickListener(this);
        
        ((TextView)findViewById(R.id.tc2_heading)).setTypeface(getTypeFace());

    }
    
    public Typeface getTypeFace() {
        // A new Typeface is created from the asset on each call, and a missing font file makes
        // createFromAsset throw a RuntimeException.
        return Typeface.createFromAsset(getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
    }

    
    private void setWebpage() {
        
        mTermsCondition.loadUrl("file:///android_asset/intro_terms_of_use.html");
        
        mTermsCondition.setHorizontalScrollBarEnabled(false);
        
    }
    
    
    /***************************************************************************  
     *                                                                         *
     *                              Helper                                     *
     *                                                                         *
     **************************************************************************/
    private void settingActionBar() {
        // Fails with NullPointerException if the activity theme has no action bar; the mask
        // argument clears only the show-home flag.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setHomeButtonEnabled(false);
        Drawable background = getResources().getDrawable(R.drawable.title_background_modified);
        getActionBar().setBackgroundDrawable(background);
        // inflate title layout bar
        View mTitleBar = View.inflate(getApplicationContext(), R.layout.activity_title, null);
        ImageView mmenu = mTitleBar.findViewById(R.id.imageViewMenu);
        // Hidden with INVISIBLE rather than GONE, so the icon keeps its space and the title bar
        // layout does not shift.
        mmenu.setVisibility(View.INVISIBLE);
        getActionBar().setCustomView(mTitleBar);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from views with any other id are ignored.
        if (id == R.id.tou_agree_button) {
            launchNextActivity();
        } else if (id == R.id.tou_disagree_button) {
            showErrorAlert();
        }
    }

    private void launchNextActivity() {
        // Agreeing here, after the terms of service screen, marks the first-launch terms as
        // accepted.
        SessionUtils.getInstance( getApplicationContext() ).setAcceptedFirstLaunchTerms(true);
        // The acceptance flag is written before this call, so it is already stored when
        // GetStartedActivity starts.
        launchActivity(this, GetStartedActivity.class , true);
    }
    
    private void showErrorAlert() {
        TextView message = new TextView(this);
        message.setText("Installation and use of this application requires acceptance of the Terms of Use.");
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // getDimension returns pixels, so the size is given in pixels to avoid scaling it a second
        // time as sp.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
         
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // Back and outside taps cannot dismiss the dialog; only the OK button closes it.
        builder.setCancelable(false);
        
        builder.setView(message);
        
        // The empty listener means OK just dismisses the dialog and the user stays on this screen.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    @Override
    public void finish() {
        // Called right after super.finish so the fade animations replace the default exit
        // transition.
        super.finish();
        
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
