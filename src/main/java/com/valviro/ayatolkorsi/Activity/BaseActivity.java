/*
 * Gives every subclass activity the same action bar setup by calling Utils.designeActionBar right
 * after the framework's onCreate.
 */
package com.valviro.ayatolkorsi.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valviro.ayatolkorsi.Util.Utils;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.designeActionBar(this);

    }
}
