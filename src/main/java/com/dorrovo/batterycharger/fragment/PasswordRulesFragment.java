/*
 * Shows a small dialog with a styled heading that PasswordChangeFragment adds when its rules link
 * is tapped. Both the close image and the OK text dismiss it. An optional listener set through
 * setOnDismissListener is told when it closes.
 */
package com.dorrovo.batterycharger.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galneren.smartcharger.R;

public class PasswordRulesFragment extends DialogFragment implements View.OnClickListener {
    private View view;
    private ImageView mDismissImageView;
    private TextView mOkTextView;
    private Context mContext;
    private Activity mActivity;

    /**
     * OnDismissListener.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after the dialog closes by any route, Back included, and passes the real dialog to
        // the listener.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public PasswordRulesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_password_rules, container, false);
        createView(view);
        return view;
    }

    private void createView(View view) {
        mDismissImageView = view.findViewById(R.id.dismiss_imageview);
        mDismissImageView.setOnClickListener(this);
        mOkTextView = view.findViewById(R.id.ok_textview);
        mOkTextView.setOnClickListener(this);
        TextView header = view.findViewById(R.id.heading);
        header.setTypeface(getTypeFace());
    }

    public Typeface getTypeFace(){
        // Needs the fragment attached; the font file is read from the app's assets on each call.
        AssetManager am = getActivity().getApplicationContext().getAssets();
        return Typeface.createFromAsset(am, "SofiaSans-BoldItalic.ttf");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both controls do the same thing, so either one closes the dialog.
        if (id == R.id.dismiss_imageview || id == R.id.ok_textview) {
            dismissEditDialog();
        }
    }

    /**
     * dismissEditDialog
     * dismiss the edit dialog.
     */
    private void dismissEditDialog() {
        PasswordRulesFragment.this.dismiss();

        // The listener gets null here, so it must not rely on its argument.
        if(onDismissListener!=null){
            onDismissListener.onDismiss(null);
        }
    }
}
