/*
 * Shows the app's legal screen: a version line built from the package's version name, a tappable
 * phone field and the user agreement rendered from HTML. The outcome goes back to the starting
 * activity as its result: RESULT_OK when the Agree button is pressed and RESULT_CANCELED on back.
 */
package com.valreria.venttools;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valreria.venttools.Misc.FlurryHelper;

public class ActivityLegalNotice extends Activity {

    private TextView tvAbout;
    private TextView tvEmail;
    private TextView tvPhone;

    /**
     * The analytics session opens here and closes in onStop, so each visible period of this screen
     * counts as one session.
     */
    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.flurryOnStartSession();
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryHelper.flurryOnEndSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_notice);

        init();
    }

    private void setLegalInfo() {
        TextView lblLegalNotice = (TextView)findViewById(R.id.info_tv_legal);
        // The agreement string holds HTML markup, so fromHtml turns its tags into styled text
        // before display.
        lblLegalNotice.setText(Html.fromHtml(getString(R.string.user_agreement)));

        Button btnAgree = (Button)findViewById(R.id.legal_button_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void setContactInfo(){

        // If the package lookup throws, the empty catch leaves the version view with whatever text
        // the layout gave it.
        try {
            TextView tv_version = (TextView)findViewById(R.id.info_tv_version);
            String msg = String.format("Duct Toolkit %s", getVersion());
            tv_version.setText(msg);
        } catch (PackageManager.NameNotFoundException e) {
        }

        tvPhone = (TextView) findViewById(R.id.info_tv_about_phone);
        tvPhone.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void init() {
        //
        // Version
        //
        setContactInfo();

        setLegalInfo();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(RESULT_CANCELED);
        finish();
    }

    private String getVersion() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        return packageInfo.versionName;
    }
}
