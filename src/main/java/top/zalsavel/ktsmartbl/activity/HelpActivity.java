/*
 * Shows the help layout, and the back button's click finishes the activity so the user returns to
 * whichever screen opened it, either the device list or the control page.
 */
package top.zalsavel.ktsmartbl.activity;

import android.os.Bundle;
import android.view.View;

import top.zalsavel.ktsmartbl.R;

/**
 * Shows the help text.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
