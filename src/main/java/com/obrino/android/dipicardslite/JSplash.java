package com.obrino.android.dipicardslite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the splash screen for two seconds, then starts JGlavna and finishes.
 */
public class JSplash extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(JSplash.this, JGlavna.class));
                finish();
            }
        }, 2000);
    }
}
