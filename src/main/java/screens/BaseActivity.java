package screens;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's plain screens (AI notice, Gmail guidance) and of its web screens.
 */
public class BaseActivity extends AppCompatActivity {
}
