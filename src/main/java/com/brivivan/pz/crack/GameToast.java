package com.brivivan.pz.crack;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivivan.pz.BoxApplication;

public class GameToast {

    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BoxApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
