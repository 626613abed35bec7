package com.dalbetix.status.Activity.Main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbetix.status.Class.Functions;
import com.dalbetix.status.R;

/**
 * Plays a game: the page at the "url" extra in a web view with JavaScript on.
 */
public class GameActivity extends AppCompatActivity {

    /**
     * Silences the lint warning that setJavaScriptEnabled raises.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        Functions.setToolBar(this, (Toolbar) findViewById(R.id.toolbar_game), "Games", true);

        WebView web_view_game = (WebView) findViewById(R.id.web_view_game);
        web_view_game.getSettings().setJavaScriptEnabled(true);
        // Links inside the game stay in this view instead of opening a browser.
        web_view_game.setWebViewClient(new WebViewClient());

        // Without extras nothing is loaded and the page stays blank.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            web_view_game.loadUrl(bundle.getString("url"));
        }
    }
}
