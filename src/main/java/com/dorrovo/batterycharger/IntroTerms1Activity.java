/*
 * Shows the terms of service from a bundled HTML asset and keeps the user on this screen until
 * they agree. onCreate sets the layout, then configures the action bar, wires the web view and
 * buttons, and loads the page last, because setWebpage uses the WebView found in initComponent.
 * Agreeing opens IntroTerms2Activity; disagreeing only shows a non-cancelable notice. Links whose
 * URL contains "privacy-policy" open AboutContentActivity instead of loading inside the page.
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
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovo.batterycharger.fragment.AboutFragment;
import com.galneren.smartcharger.R;

/**
 * Screen shown at first launch with the terms of service, which the user
 * has to accept to go on
 *
 */
public class IntroTerms1Activity extends BaseFragmentActivity implements View.OnClickListener {
    
    public final String TAG = "IntroTerms1Activity";
    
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
        setContentView(R.layout.activity_intro_tc_1);
        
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
        
        mTermsCondition = findViewById(R.id.tos_webview);
        
        // custom web view client to handle the privacy policy link
        mTermsCondition.setWebViewClient(new CustomWebViewClient());
                        
        mAgreeButton = findViewById(R.id.tos_agree_button);
        
        mDisagreeButton = findViewById(R.id.tos_disagree_button);
        
        mAgreeButton.setOnClickListener(this);
        
        mDisagreeButton.setOnClickListener(this);
        
        ((TextView)findViewById(R.id.tc1_heading)).setTypeface(getTypeFace());

    }
    
    /**
     * Reads the font from the app's assets on every call, creating a new Typeface each time;
     * Typeface.createFromAsset throws a RuntimeException if the asset file is absent.
     */
    public Typeface getTypeFace() {
        return Typeface.createFromAsset(getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
    }

    private void setWebpage() {
        mTermsCondition.loadUrl("file:///android_asset/intro_terms_of_service.html");
        mTermsCondition.setHorizontalScrollBarEnabled(false);
    }
    
    
    /***************************************************************************  
     *                                                                         *
     *                              Helper                                     *
     *                                                                         *
     **************************************************************************/
    private void settingActionBar() {
        // getActionBar returns null when the theme has no action bar, and then each call here
        // throws NullPointerException; the mask argument clears only the show-home flag and leaves
        // the other display options as they are.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setHomeButtonEnabled(false);
        Drawable background = getResources().getDrawable(R.drawable.title_background_modified);
        getActionBar().setBackgroundDrawable(background);
        // inflate title layout bar
        View mTitleBar = View.inflate(getApplicationContext(), R.layout.activity_title, null);
        ImageView mmenu = mTitleBar.findViewById(R.id.imageViewMenu);
        // INVISIBLE, unlike GONE, keeps the menu icon's space in the title layout, so the rest of
        // the bar keeps its position while the icon is hidden.
        mmenu.setVisibility(View.INVISIBLE);
        getActionBar().setCustomView(mTitleBar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from any other view id fall through both branches and do nothing.
        if (id == R.id.tos_agree_button) {
            // The terms of use follow; agreeing there marks the first-launch terms as accepted.
            launchNextActivity();
        } else if (id == R.id.tos_disagree_button) {
            showErrorAlert();
        }
    }

    private void launchNextActivity() {
        // This step stores nothing in the session; only IntroTerms2Activity records the acceptance
        // when its agree button is pressed.
        launchActivity(this, IntroTerms2Activity.class , true);
    }
    
    /**
     * Builds the message view by hand so its padding, centering and text size come from dimension
     * resources; the dialog cannot be dismissed with Back or an outside tap, so OK is the only way
     * to close it.
     */
    private void showErrorAlert() {
        TextView message = new TextView(this);
        message.setText("Installation and use of this application requires acceptance of the Terms of Service.");
        // getDimension returns pixels as a float and the cast truncates, e.g. 10.5 px becomes 10.
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // getDimension returns pixels, so the size is given in pixels.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
         
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setCancelable(false);
        
        builder.setView(message);
        
        // The listener is empty; tapping OK only dismisses the dialog and leaves the user on the
        // terms screen.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }
    
    

    @Override
    public void finish() {
        super.finish();
        
        // overridePendingTransition is called right after super.finish so that the fade animations
        // replace the default exit transition when this screen closes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    
    /***************************************************************************  
     *                                                                         *
     *                           CLASSES                                       *
     *                                                                         *
     **************************************************************************/
    
    /**
     * Web view client that opens the privacy policy link in the about content screen
     * and leaves all other links to the default handling
     */
    private class CustomWebViewClient extends WebViewClient {
        
        /**
         * Returning true tells the WebView the link was handled and must not be loaded in place;
         * returning the superclass result, false by default, lets the WebView load it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            final boolean shouldClose ;
            
            // The substring may appear anywhere in the URL, in the path or in a query, e.g. a link
            // ending in privacy-policy matches.
            if(url.contains("privacy-policy")){
                
                Bundle extras = new Bundle();
                 
                // The opened screen is told which section to show through the "about" extra, which
                // holds the toString form of the TERMS_CONDITION constant.
                extras.putString( "about" , AboutFragment.ABOUT_SUB_SELECTION.TERMS_CONDITION.toString() ) ;
                 
                launchActivity(  IntroTerms1Activity.this, AboutContentActivity.class , false, extras );
                
                shouldClose = true ;
            }
            else {
                
                shouldClose = super.shouldOverrideUrlLoading( view , url);
            }
            
            return shouldClose ;
        }
       
    }

}
