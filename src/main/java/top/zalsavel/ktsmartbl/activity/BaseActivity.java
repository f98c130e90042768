/*
 * Base activity that applies the UiLanguage wrapping to its context and offers showToast for short
 * messages.
 */
package top.zalsavel.ktsmartbl.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import top.zalsavel.ktsmartbl.ui.UiLanguage;

public class BaseActivity extends AppCompatActivity {
    private Toast toast = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UiLanguage.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showToast(String info) {
        // One Toast is made lazily and then reused, so each call changes the text of the same
        // toast instead of making a new one.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(info);
        toast.show();
    }

}
