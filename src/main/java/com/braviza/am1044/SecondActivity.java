/*
 * Fills the screen with the menu layout and gives each of five buttons a click listener that
 * starts one fixed screen by explicit intent; the menu does not finish, so it stays beneath the
 * screen it opened.
 */
package com.braviza.am1044;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The menu that FullscreenActivity opens: one button for each piano screen and one for More apps.
 */
public class SecondActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        opensOnClick(R.id.piano1, Piano1Activity.class);
        opensOnClick(R.id.piano2, Piano2Activity.class);
        opensOnClick(R.id.piano3, Piano3Activity.class);
        opensOnClick(R.id.piano4, Piano4Activity.class);
        opensOnClick(R.id.moreapps, Moreapps.class);
    }

    /**
     * The listener captures screen, hence final. An id missing from activity_second makes
     * findViewById return null and onCreate fail, so every id passed here must be in that layout.
     */
    private void opensOnClick(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecondActivity.this, screen));
            }
        });
    }
}
