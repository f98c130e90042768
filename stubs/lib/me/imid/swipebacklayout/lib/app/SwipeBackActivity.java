package me.imid.swipebacklayout.lib.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the SwipeBackLayout library's SwipeBackActivity, which no registry here serves: a
 * plain AppCompatActivity. The swipe-to-close gesture is not rebuilt; the screens close with their
 * back buttons.
 */
public class SwipeBackActivity extends AppCompatActivity {
}
