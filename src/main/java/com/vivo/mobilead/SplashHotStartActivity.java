package com.vivo.mobilead;

/**
 * The splash shown when the app comes back from the background.
 */
public class SplashHotStartActivity extends SplashActivity {
}
