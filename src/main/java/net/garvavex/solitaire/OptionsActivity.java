/*
 * Shows the settings screen built from the preferences XML resource. PreferenceActivity saves each
 * change to the default shared preferences, where the game reads it.
 */
package net.garvavex.solitaire;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import net.garvavex.pyramid_free.R;

/**
 * The options screen: every setting the game reads, kept in the default preferences.
 */
public class OptionsActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //noinspection deprecation
    addPreferencesFromResource(R.xml.preferences);
  }
}
