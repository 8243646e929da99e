package qsbk.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The immersive video feed's screen: ad providers know by it that their ads are browsed immersively.
 */
public class VideoImmersionActivity2 extends AppCompatActivity {
}
