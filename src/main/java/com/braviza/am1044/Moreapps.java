/*
 * Shows the more_apps layout, with no behaviour beyond setting it.
 */
package com.braviza.am1044;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Moreapps extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_apps);

    }

}
