package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the exception that crashed the app, from the "exception" extra: its text and stack trace.
 */
public class ExceptionReporterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Throwable exception = (Throwable) getIntent().getSerializableExtra("exception");
        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        text.setText(exception == null ? "" : Log.getStackTraceString(exception));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
