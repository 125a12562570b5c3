package com.cysano.common;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

/**
 * Base of the app's screens. Each screen supplies the containers and types of the ads it shows;
 * by default it has none.
 */
public class BaseActivity extends AppCompatActivity {

    public ViewGroup getBannerView() {
        return null;
    }

    public ViewGroup getFloatView() {
        return null;
    }

    public ViewGroup getNativeLView() {
        return null;
    }

    public ViewGroup getNativeMView() {
        return null;
    }

    public ViewGroup getNativeSView() {
        return null;
    }

    public ViewGroup getVedioView() {
        return null;
    }

    public ViewGroup getInterstitalView() {
        return null;
    }

    public String[] getAdType() {
        return new String[0];
    }
}
