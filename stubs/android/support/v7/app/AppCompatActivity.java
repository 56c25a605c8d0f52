// Stand-in for android.support.v7.app.AppCompatActivity (not on Maven Central): the support-v4
// FragmentActivity, whose getSupportFragmentManager the callers use.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
