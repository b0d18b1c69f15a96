// A plain stand-in for Qt's QtActivity (not Qt itself, which no registry here serves): the base class
// of MyQtActivity. Qt would load the game's native library, show a splash screen and draw the game
// in the window; this one shows an empty view and hands each lifecycle step, key and splash change
// to the stand-in for Qt's native side (QtNative), which records and prints it.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import org.qtproject.qt5.android.QtNative;

public class QtActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(new FrameLayout(this));
    QtNative.record("[Qt] onCreate");
  }

  @Override
  public void onStart() {
    super.onStart();
    QtNative.record("[Qt] onStart");
  }

  @Override
  public void onResume() {
    super.onResume();
    QtNative.record("[Qt] onResume");
  }

  @Override
  public void onPause() {
    super.onPause();
    QtNative.record("[Qt] onPause");
  }

  @Override
  public void onStop() {
    super.onStop();
    QtNative.record("[Qt] onStop");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    QtNative.record("[Qt] onDestroy");
  }

  /** Keys go to the game. */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    QtNative.record("[Qt] key " + keyCode + " to the game");
    return true;
  }

  /** The key skips the game and goes to Android's own handling. */
  public boolean super_onKeyDown(int keyCode, KeyEvent event) {
    QtNative.record("[Qt] super_onKeyDown " + keyCode);
    return super.onKeyDown(keyCode, event);
  }

  public void hideSplashScreen(int duration) {
    QtNative.record("[Qt] hideSplashScreen " + duration);
  }
}
