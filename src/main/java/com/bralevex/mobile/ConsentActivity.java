/*
 * Shows a titled in-app web page for the consent links. The two static helpers put a type code and
 * a title into the intent and start it from any Context; onCreate reads them back, sets the title
 * and loads the page into the WebView.
 */
package com.bralevex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralevex.boom.Boom;

public class ConsentActivity extends Activity {
    public static void showPrivacyPolicy(Context context) {
        startActivity(context, 0, "Privacy Policy");
    }

    public static void showUserAgreement(Context context) {
        startActivity(context, 1, "User Agreement");
    }

    /**
     * Type is 0 for the privacy policy and 1 for the user agreement; a missing extra reads back as
     * 0.
     */
    private static void startActivity(Context context, int type, String title) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Boom.getLayoutId(this, "zimba_consent_activity"));
        int type = getIntent().getIntExtra("type", 0);
        String title = getIntent().getStringExtra("title");
        View back = Boom.findViewById(this,"zimba_back");
        TextView txtTitle = Boom.findViewById(this,"zimba_title");
        WebView webview = Boom.findViewById(this,"zimba_webview");
        webview.loadUrl("https://policy.example/privacy");
        txtTitle.setText(title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to the screen that opened the page.
                finish();
            }
        });
    }
}
