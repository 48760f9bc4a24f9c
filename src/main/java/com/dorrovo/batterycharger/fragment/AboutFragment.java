/*
 * Shows one of three About screens, chosen by the "about" string in the fragment's arguments.
 * onCreateView maps that string to ABOUT_SUB_SELECTION before the layout is inflated, and
 * onViewCreated then switches on the result. ABOUT shows company details and links.
 * TERMS_CONDITION and ACKNOWLEDGEMENT hide them and load a bundled HTML page into the WebView.
 * onClick opens those two pages in AboutContentActivity with the same argument key, and sends the
 * other links to browser or dialer intents.
 */
package com.dorrovo.batterycharger.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.AboutContentActivity;
import com.dorrovo.batterycharger.util.CheckNewReleaseUtility;
import com.galneren.smartcharger.R;

public class AboutFragment extends Fragment implements View.OnClickListener {

    private final String TAG = AboutFragment.class.getSimpleName();
    private TextView mTermsCondition, mPrivacyPolicy, mCaliforniaPrivacyPolicy, mShopYourWayProgramTerms, mAcknowledgement, mCompanyWebsite,
            mVersion, mCompanyName, mCompanyAddress, mCompanyServiceLabel, mCompanyPhone, mHeading;
    private RelativeLayout mCompanyServiceRelativeLayout;
    private WebView mWebview;
    private ImageView mWebButton;

    /**
     * Set once by setSelection from the arguments; stays null if the string matches no constant,
     * and the switch in onViewCreated then throws NullPointerException.
     */
    private ABOUT_SUB_SELECTION mSelection;

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        // Requires arguments carrying an "about" key; a missing bundle fails here, and a missing
        // key makes setSelection switch on a null String, which throws NullPointerException.
        String selection = getArguments().getString("about");
        setSelection(selection);
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeading = view.findViewById(R.id.about_heading);
        mVersion = view.findViewById(R.id.version);
        mWebview = view.findViewById(R.id.data_content);
        mCompanyName = view.findViewById(R.id.company_name);
        mCompanyAddress = view.findViewById(R.id.company_address);
        mCompanyServiceRelativeLayout = view.findViewById(R.id.company_service_section);
        mCompanyServiceLabel = view.findViewById(R.id.company_service_label);
        mCompanyPhone = view.findViewById(R.id.company_phone);
        mTermsCondition = view.findViewById(R.id.terms_condition_link);
        mPrivacyPolicy = view.findViewById(R.id.privacy_policy_link);
        mCaliforniaPrivacyPolicy = view.findViewById(R.id.california_privacy_policy_link);
        mShopYourWayProgramTerms = view.findViewById(R.id.shop_your_way_program_terms_link);
        mCompanyWebsite = view.findViewById(R.id.company_website_link);
        mAcknowledgement = view.findViewById(R.id.acknowledgement_link);
        mWebButton = view.findViewById(R.id.learn_more_image);
        // These five listeners are attached in every mode; the ABOUT branch below adds the three
        // policy links.
        mCompanyPhone.setOnClickListener(this);
        mCompanyWebsite.setOnClickListener(this);
        mTermsCondition.setOnClickListener(this);
        mAcknowledgement.setOnClickListener(this);
        mWebButton.setOnClickListener(this);
        mWebview.setHorizontalScrollBarEnabled(false);
        setVersion();
        // Each branch first sets which views are visible, then loads its content, so the WebView
        // and the company block are never shown together.
        switch (mSelection) {
            case ABOUT: {
                enableForAboutSubSection();
                mTermsCondition.setOnClickListener(this);
                mAcknowledgement.setOnClickListener(this);
                mPrivacyPolicy.setOnClickListener(this);
                mCaliforniaPrivacyPolicy.setOnClickListener(this);
                mShopYourWayProgramTerms.setOnClickListener(this);
                break;
            }
            case TERMS_CONDITION: {
                disableForAboutSubSection();
                mWebview.loadUrl("file:///android_asset/terms.html");
                setHeading(getString(R.string.terms_condition_heading));
                break;
            }
            case ACKNOWLEDGEMENT: {
                disableForAboutSubSection();
                mWebview.loadUrl("file:///android_asset/attributions.html");
                setHeading(getString(R.string.acknowledgment_heading));
                break;
            }

        }
        // The heading font is applied in every mode, after any setHeading call.
        mHeading.setTypeface(getTypeFace());
    }

    public Typeface getTypeFace() {
        return Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
    }

    /**
     * Either branch passes the version name as the format argument of the vesrion string resource,
     * null when none is available.
     */
    private void setVersion() {
        String Version = null;

        CheckNewReleaseUtility releaseUtility = CheckNewReleaseUtility.getInstance(getActivity());
        if (releaseUtility.getVersionName() != null) {
            Version = releaseUtility.getVersionName();
        } else {
            Version = null;
        }
        mVersion.setText(getString(R.string.vesrion, Version));
    }

    private void setHeading(String heading) {
        mHeading.setText(heading);
    }

    /**
     * Shows the WebView and hides the same seven company and link views that
     * enableForAboutSubSection shows; the two methods must be kept in step.
     */
    private void disableForAboutSubSection() {
        mWebview.setVisibility(View.VISIBLE);
        mCompanyName.setVisibility(View.GONE);
        mCompanyAddress.setVisibility(View.GONE);
        mCompanyServiceLabel.setVisibility(View.GONE);
        mCompanyServiceRelativeLayout.setVisibility(View.GONE);
        mCompanyWebsite.setVisibility(View.GONE);
        mTermsCondition.setVisibility(View.GONE);
        mAcknowledgement.setVisibility(View.GONE);
    }

    private void enableForAboutSubSection() {
        mWebview.setVisibility(View.GONE);
        mCompanyName.setVisibility(View.VISIBLE);
        mCompanyAddress.setVisibility(View.VISIBLE);
        mCompanyServiceLabel.setVisibility(View.VISIBLE);
        mCompanyServiceRelativeLayout.setVisibility(View.VISIBLE);
        mCompanyWebsite.setVisibility(View.VISIBLE);
        mTermsCondition.setVisibility(View.VISIBLE);
        mAcknowledgement.setVisibility(View.VISIBLE);
    }


    /**
     * Matches the exact constant names, so the strings sent from onClick through toString()
     * round-trip; any other value leaves mSelection unchanged.
     */
    private void setSelection(String s) {
        switch (s) {
            case "ABOUT":
                mSelection = ABOUT_SUB_SELECTION.ABOUT;
                break;
            case "TERMS_CONDITION":
                mSelection = ABOUT_SUB_SELECTION.TERMS_CONDITION;
                break;
            case "ACKNOWLEDGEMENT":
                mSelection = ABOUT_SUB_SELECTION.ACKNOWLEDGEMENT;
                break;
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.terms_condition_link) {
            Bundle bundle = new Bundle();
            // An enum's toString() returns its constant name, here "TERMS_CONDITION", which is one
            // of the values setSelection accepts.
            bundle.putString("about", ABOUT_SUB_SELECTION.TERMS_CONDITION.toString());
            BatteryChargerApplication.launchActivity(getActivity(), AboutContentActivity.class, false, bundle);
        } else if (id == R.id.acknowledgement_link) {
            Bundle bundle = new Bundle();
            bundle.putString("about", ABOUT_SUB_SELECTION.ACKNOWLEDGEMENT.toString());
            BatteryChargerApplication.launchActivity(getActivity(), AboutContentActivity.class, false, bundle);
        } else if (id == R.id.company_website_link) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://%s",
                    getResources().getString(R.string.company_website_link)))));
        } else if (id == R.id.company_phone) {
            String callCompany = getResources().getString(R.string.company_call_link);
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // Only the text before the first space is dialed; for example "555-0100 daily" becomes
            // "tel:555-0100". ACTION_DIAL opens the dialer without placing the call.
            String str[] = callCompany.split(" ");
            callIntent.setData(Uri.parse("tel:" + str[0]));
            startActivity(callIntent);
        } else if (id == R.id.learn_more_image) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.visit_website_url))));
        } else if (id == R.id.privacy_policy_link) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url))));
        } else if (id == R.id.california_privacy_policy_link) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.california_privacy_policy_url))));
        } else if (id == R.id.shop_your_way_program_terms_link) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.shop_your_way_program_terms_url))));
        }
    }

    /**
     * Names the three About screens; the names travel as strings under the "about" argument key.
     */
    public enum ABOUT_SUB_SELECTION {
        ABOUT,
        TERMS_CONDITION,
        ACKNOWLEDGEMENT
    }

}
