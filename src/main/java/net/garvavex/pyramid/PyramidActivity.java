/*
 * Runs a solitaire board as an Android activity: it reads shared preferences, scales the card art
 * to the screen, places a stock, waste and discard pile plus seven centred rows, then starts a new
 * game and posts a TimerTick on the handler. Options returning, configuration changes and the
 * refresh button all save the current game and rebuild everything through applyLayout. Pause,
 * resume and in-game dialogs open and close a pause window on the shared GameTimer, so the time
 * shown leaves out paused spans. Clicks on the menu bar and D-pad, menu and back keys become
 * numbered game commands, undo, menu toggling or orientation changes.
 */
package net.garvavex.pyramid;

import tasks.MenuHider;
import app.solitaire.piles.ColumnSpec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.game.KlondikeGame;

import java.io.IOException;
import java.io.InputStream;

import net.garvavex.pyramid_free.R;
import net.garvavex.solitaire.GameCanvas;
import net.garvavex.solitaire.OptionsActivity;

import app.geometry.Rect;

import dialogs.ButtonAction;
import dialogs.DismissListener;

import timing.TimerTick;
import images.CachedImage;
import images.CardImages;

import app.solitaire.cards.GameBase;
import app.solitaire.cards.GameTimer;

import app.undo.ActionManager;
import app.undo.BaseAction;

public class PyramidActivity extends Activity
  implements View.OnClickListener, GameBase {
  public static final int DEFAULT_STATE = 0;
  public final TimerTick timerTick;
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;
  /**
   * Prefix joined to keys by the get/put*Pref helpers, giving keys such as "Pyramid_key";
   * applyLayout reads its settings by their bare names instead.
   */
  public final String prefsKeyPrefix;
  public GameCanvas canvas;
  public TextView timeLabel;
  public TextView scoreLabel;
  public ViewGroup menuLayout;
  public View menuButton;
  public View rotateButton;
  public View backButton;
  public KlondikeGame game;
  public CardImages imageCache;
  public float density;
  public boolean isPortrait;
  /**
   * Natural size of the card asset, measured once in onCreate; the scaled size used on screen
   * lives in game.cardWidth and game.cardHeight.
   */
  public int cardWidth, cardHeight;
  public boolean useTimer;
  public boolean showMenuButton, animateAutoMoves;
  public int backType;
  public int gameMenuType;
  public ViewGroup statusBar;
  /**
   * Makes the game-over branch of updateStatus run once per game-over state; it is cleared again
   * as soon as the game is not over.
   */
  public boolean gameOverShown;
  public SoundPool soundPool;
  /**
   * Last value of game.paused seen by updateStatus, so the GameTimer pause window is opened and
   * closed once per change rather than on every tick.
   */
  public boolean timerPaused;
  public String scorePrefix;
  public String timePrefix;
  public final Handler handler;

  /**
   * With menu type 1 the menu is a dialog, so the bar never counts as visible even when it is
   * shown.
   */
  public final boolean isMenuVisible() {
    return gameMenuType !=1
      && menuLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * Touch mode decides at once; otherwise the listed platforms and any release starting with "1."
   * count as touch, and the rest depend on the touchscreen or fake-touch system features.
   */
  public final boolean hasTouchScreen() {
    if (menuLayout.isInTouchMode()) return true;
    if (System.getProperty("os.name").equals("qnx")
      || Build.MODEL.contains("BlackBerry")
      || Build.VERSION.RELEASE.startsWith("1.")) {
      // these platforms are always treated as touch devices
      return true;
    }
    PackageManager packageManager = getPackageManager();
    return packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
      || packageManager.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH);
  }

  /**
   * The handler and timerTick are final and are built here, before onCreate, so every later post
   * and removeCallbacks targets the same pair.
   */
  public PyramidActivity() {
    prefsKeyPrefix = "Pyramid";
    handler = new Handler();
    timerTick = new TimerTick(this, handler);
  }

  /**
   * A missing key reads as 0 here and as null in getStringPref; the put helpers only stage values
   * in prefsEditor until a commit.
   */
  public final int getIntPref(String key) {
    return prefs.getInt(prefsKeyPrefix + "_" + key, 0);
  }

  public final String getStringPref(String key) {
    return prefs.getString(prefsKeyPrefix + "_" + key, null);
  }

  public final void putIntPref(int value, String key) {
    prefsEditor.putInt(prefsKeyPrefix + "_" + key, value);
  }

  public final void putStringPref(String key, String value) {
    prefsEditor.putString(prefsKeyPrefix + "_" + key, value);
  }

  /**
   * Example at density 1.5: a portrait screen with the bar, rotate and back buttons all visible
   * gets 61 px of bottom padding (41 × 1.5, truncated); any other case gets 7 px.
   */
  public final void updateStatusBarPadding() {
    float bottom =
      isPortrait
        && menuLayout.getVisibility() == View.VISIBLE
        && rotateButton.getVisibility() == View.VISIBLE
        && backButton.getVisibility() == View.VISIBLE
      ? 41.0F : 5.0F;
    statusBar.setPadding(0, 0, 0, (int) (density * bottom));
  }

  /**
   * Builds a fresh KlondikeGame on every call, so callers save the old game first; restoreSession
   * only asks startGame to reload the saved state.
   */
  public final void applyLayout(boolean restoreSession) {
    // The game just saved is committed before the new one reads it.
    prefsEditor.commit();
    DisplayMetrics dm = new DisplayMetrics();
    //noinspection deprecation
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    density = dm.density;
    // A square screen counts as landscape.
    isPortrait = dm.heightPixels > dm.widthPixels;

    useTimer = prefs.getBoolean("use_timer", true);
    animateAutoMoves = prefs.getBoolean("animate_auto_moves", true);
    // These choices are stored as strings and parsed here; a value that is not a number would
    // throw NumberFormatException.
    backType = Integer.parseInt(prefs.getString("back_type", "1"));
    gameMenuType =
      Integer.parseInt(prefs.getString("game_menu_type", "0"));
    boolean useSound = prefs.getBoolean("use_sound", true);
    boolean scale = prefs.getBoolean("scale", true);
    boolean autoRotate = prefs.getBoolean("auto_rotate", true);
    prefs.getBoolean("save_score", false);
    boolean fullScreen = prefs.getBoolean("full_screen", false);
    boolean enableDragMode = prefs.getBoolean("enable_drag_mode", true);
    if (useTimer) {
      timeLabel.setVisibility(View.VISIBLE);
    } else {
      timeLabel.setVisibility(View.GONE);
    }
    scoreLabel.setVisibility(View.VISIBLE);
    // Drops any pending tick so that, after the post at the end, a single tick chain runs.
    handler.removeCallbacks(timerTick);
    // Example: 800 px high at density 1.5 and not full screen gives 800 − 78 = 722 px of board.
    int boardHeight = dm.heightPixels
      - (int) ((fullScreen ? 32 : 52) * dm.density);
    game = new KlondikeGame(this);
    game.boardWidth = dm.widthPixels;
    // scale cards so that seven fit across and the pyramid fits in height
    int columnWidth = dm.widthPixels / 7;
    int margin = dm.widthPixels / 64;
    // The margin is never below 4 px. Example: 480 px wide gives columnWidth 68, margin 7 and
    // fitWidth 61.
    int fitWidth = columnWidth - (margin < 4 ? 4 : margin);
    float heightScale = 1.0F;
    float widthScale;
    // With scaling on, the card is resized to fit in either direction; with it off, it is only
    // ever shrunk. Example: 61 / 73 ≈ 0.836.
    if (fitWidth < cardWidth || scale) {
      widthScale = (float) fitWidth / cardWidth;
    } else {
      widthScale = 1.0F;
    }
    // Example: 722 / 3.0833333 ≈ 234.2, so a 97 px card gets heightScale ≈ 2.41; the smaller
    // factor, 0.836, wins below, giving 61 × 81 cards.
    float fitHeight = boardHeight / 3.0833333F;
    if (fitHeight < cardHeight || scale) {
      heightScale = fitHeight / cardHeight;
    }
    game.cardScale = widthScale < heightScale ? widthScale : heightScale;
    game.cardWidth = (int) (cardWidth * game.cardScale);
    game.cardHeight = (int) (cardHeight * game.cardScale);
    // Example: 81 / 4 = 20 px of row spacing and 10 px of padding.
    game.spacing = game.cardHeight / 4;
    int padding = game.spacing / 2;
    // Stock and waste sit side by side at the top left, and the discard pile sits against the
    // right edge.
    game.waste.bounds = new Rect(padding + game.cardWidth, padding,
      game.cardWidth, game.cardHeight);
    game.stock.bounds = new Rect(padding, padding,
      game.cardWidth, game.cardHeight);
    game.discard.bounds = new Rect(game.boardWidth - padding - game.cardWidth,
      padding, game.cardWidth, game.cardHeight);
    int rowsTop = padding + game.cardHeight;
    // The first row starts above the bottom of the top piles. Example: rowsTop = 10 + 81 = 91 and
    // firstRowTop = 10 + 91 − 60 = 41, so row r starts at 41 + 20r and each row overlaps the one
    // above.
    int firstRowTop = game.spacing / 2 + rowsTop - game.spacing * 3;
    for (int row = 0; row < 7; row++) {
      ColumnSpec spec = game.columns[row];
      int top = game.spacing * row + firstRowTop;
      int rowWidth = spec.size * game.cardWidth;
      // Each row is spec.size cards wide with no gap and is centred. Example: 3 cards of 61 px on
      // a 480 px board give a width of 183 and left = 148.
      spec.left = (game.boardWidth - rowWidth) / 2;
      spec.top = top;
      spec.cardWidth = game.cardWidth;
      spec.cardHeight = game.cardHeight;
      spec.gap = 0;
      spec.right = spec.left + rowWidth;
      spec.bottom = top + game.cardHeight;
    }
    game.animateAutoMoves = animateAutoMoves;
    game.dragMode = enableDragMode;
    if (!showMenuButton) {
      menuLayout.setVisibility(View.GONE);
    } else {
      menuLayout.setVisibility(View.VISIBLE);
    }
    // Auto-rotate follows the sensor. Otherwise a sensor setting is locked to the current shape,
    // and any orientation already locked, such as one set by the rotate button, is kept.
    if (autoRotate) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      rotateButton.setVisibility(View.GONE);
    } else {
      if (getRequestedOrientation()
        == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
        setRequestedOrientation(dm.widthPixels > dm.heightPixels
          ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
          : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      rotateButton.setVisibility(View.VISIBLE);
    }
    Window window = getWindow();
    // The opposite flag is cleared before the new one is added, so the two flags are never set
    // together.
    if (fullScreen) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    // The on-screen back button shows only for back type 1; with back type 0 the hardware back key
    // undoes in onKeyDown.
    backButton.setVisibility(
      backType == 1 ? View.VISIBLE : View.GONE);
    int imageWidth = (int) (game.cardScale * cardWidth);
    // A null pool turns sound off for the image cache.
    imageCache.soundPool = useSound ? soundPool : null;
    imageCache.owner = this;
    // reload card images only when their size changed
    if (imageCache.requestedWidth != imageWidth || imageCache.dirty) {
      // Clears dirty before reloading, so a forced reload happens once; the cache is emptied so
      // every key is replaced at the new width.
      imageCache.dirty = false;
      imageCache.requestedWidth = imageWidth;
      imageCache.images.clear();
      // Each asset is registered under the numeric key given here; keep every key paired with its
      // file, since lookups go by key.
      imageCache.loadImage(194, this, "images/c2.png", imageWidth);
      imageCache.loadImage(195, this, "images/c3.png", imageWidth);
      imageCache.loadImage(196, this, "images/c4.png", imageWidth);
      imageCache.loadImage(197, this, "images/c5.png", imageWidth);
      imageCache.loadImage(198, this, "images/c6.png", imageWidth);
      imageCache.loadImage(199, this, "images/c7.png", imageWidth);
      imageCache.loadImage(200, this, "images/c8.png", imageWidth);
      imageCache.loadImage(201, this, "images/c9.png", imageWidth);
      imageCache.loadImage(202, this, "images/ct.png", imageWidth);
      imageCache.loadImage(193, this, "images/ca.png", imageWidth);
      imageCache.loadImage(203, this, "images/cj.png", imageWidth);
      imageCache.loadImage(205, this, "images/ck.png", imageWidth);
      imageCache.loadImage(204, this, "images/cq.png", imageWidth);
      imageCache.loadImage(210, this, "images/d2.png", imageWidth);
      imageCache.loadImage(211, this, "images/d3.png", imageWidth);
      imageCache.loadImage(212, this, "images/d4.png", imageWidth);
      imageCache.loadImage(213, this, "images/d5.png", imageWidth);
      imageCache.loadImage(214, this, "images/d6.png", imageWidth);
      imageCache.loadImage(215, this, "images/d7.png", imageWidth);
      imageCache.loadImage(216, this, "images/d8.png", imageWidth);
      imageCache.loadImage(217, this, "images/d9.png", imageWidth);
      imageCache.loadImage(218, this, "images/dt.png", imageWidth);
      imageCache.loadImage(209, this, "images/da.png", imageWidth);
      imageCache.loadImage(219, this, "images/dj.png", imageWidth);
      imageCache.loadImage(221, this, "images/dk.png", imageWidth);
      imageCache.loadImage(220, this, "images/dq.png", imageWidth);
      imageCache.loadImage(226, this, "images/h2.png", imageWidth);
      imageCache.loadImage(227, this, "images/h3.png", imageWidth);
      imageCache.loadImage(228, this, "images/h4.png", imageWidth);
      imageCache.loadImage(229, this, "images/h5.png", imageWidth);
      imageCache.loadImage(230, this, "images/h6.png", imageWidth);
      imageCache.loadImage(231, this, "images/h7.png", imageWidth);
      imageCache.loadImage(232, this, "images/h8.png", imageWidth);
      imageCache.loadImage(233, this, "images/h9.png", imageWidth);
      imageCache.loadImage(234, this, "images/ht.png", imageWidth);
      imageCache.loadImage(225, this, "images/ha.png", imageWidth);
      imageCache.loadImage(235, this, "images/hj.png", imageWidth);
      imageCache.loadImage(237, this, "images/hk.png", imageWidth);
      imageCache.loadImage(236, this, "images/hq.png", imageWidth);
      imageCache.loadImage(242, this, "images/s2.png", imageWidth);
      imageCache.loadImage(243, this, "images/s3.png", imageWidth);
      imageCache.loadImage(244, this, "images/s4.png", imageWidth);
      imageCache.loadImage(245, this, "images/s5.png", imageWidth);
      imageCache.loadImage(246, this, "images/s6.png", imageWidth);
      imageCache.loadImage(247, this, "images/s7.png", imageWidth);
      imageCache.loadImage(248, this, "images/s8.png", imageWidth);
      imageCache.loadImage(249, this, "images/s9.png", imageWidth);
      imageCache.loadImage(250, this, "images/st.png", imageWidth);
      imageCache.loadImage(241, this, "images/sa.png", imageWidth);
      imageCache.loadImage(251, this, "images/sj.png", imageWidth);
      imageCache.loadImage(253, this, "images/sk.png", imageWidth);
      imageCache.loadImage(252, this, "images/sq.png", imageWidth);
      imageCache.loadImage(8449, this, "images/highlight.png", imageWidth);
      imageCache.loadImage(4356, this, "images/stack.png", imageWidth);
      imageCache.loadImage(4360, this, "images/flip.png", imageWidth);
      imageCache.loadImage(4368, this, "images/noflip.png", imageWidth);
      imageCache.loadImage(513, this, "images/back_pyramid.png", imageWidth);
      // Records the size of the bitmap stored under 194, the first image loaded, as the cache's
      // card size.
      Bitmap sample = (Bitmap) ((CachedImage) imageCache.images.get(194)).value;
      imageCache.cardHeight = sample.getHeight();
      imageCache.cardWidth = sample.getWidth();
    }
    // Clears any open pause window and pause total so the rebuilt game starts with its timer
    // running.
    GameTimer.pausedTime = GameTimer.totalPauseTime = 0;
    GameTimer.updateElapsed();
    timerPaused = false;
    // Here game is already the new instance, so the gameOver flag read is the new game's own.
    game.startGame(!game.gameState.gameOver && restoreSession);
    // The tick is posted only after startGame, so the first tick sees the started game.
    handler.post(timerTick);
    canvas.setGame(game);
    canvas.setClearCanvas(true);
    canvas.redraw();
  }

  /**
   * The dialog cannot be cancelled, so it closes only through its button, whose ButtonAction
   * carries code 1.
   */
  public final void showGameOver() {
    if (game == null) {
      return;
    }
    game.paused = true;
    ButtonAction onClickListener = new ButtonAction(this, 1);
    AlertDialog alertDialog
      = new AlertDialog.Builder(this).create();
    alertDialog.setTitle(getResources().getString(R.string.game_over_title));
    alertDialog.setMessage(
      String.format(
        getResources().getString(R.string.game_over_message),
        game.gameState.score,
        ((int) (GameTimer.elapsedTime - game.startTime) + game.savedTime) / 1000));
    alertDialog
      .setButton(getResources()
        .getString(R.string.game_over_start_over), onClickListener);
    alertDialog.setIcon(R.mipmap.icon);
    alertDialog.setCancelable(false);
    alertDialog.show();
  }

  /**
   * Calls super.onPause because onPause delegates here; an open pause window keeps its first start
   * time when paused again.
   */
  public final void pauseTimer() {
    super.onPause();
    if (GameTimer.pausedTime == 0) {
      GameTimer.pausedTime = System.currentTimeMillis();
    }
    handler.removeCallbacks(timerTick);
  }

  /**
   * Calls super.onResume because onResume delegates here. Example: paused at 10000 and resumed at
   * 16000 adds 6000 ms to totalPauseTime.
   */
  public final void resumeTimer() {
    super.onResume();
    if (GameTimer.pausedTime != 0) {
      // Account for time while paused
      GameTimer.totalPauseTime +=
        System.currentTimeMillis() - GameTimer.pausedTime;
      GameTimer.pausedTime = 0;
    }
    GameTimer.updateElapsed();
    handler.post(timerTick);
  }

  public final void toggleMenu(boolean hide) {
    // Dialog menu: the game is paused unless it is over, and all three buttons share one
    // ButtonAction with code 0.
    if (gameMenuType == 1) {
      if (game != null && !game.gameState.gameOver) {
        game.paused = true;
      }
      ButtonAction onClickListener = new ButtonAction(this, 0);
      DismissListener onDismissListener = new DismissListener(this, 0);
      AlertDialog alertDialog = new AlertDialog.Builder(
        this).create();
      alertDialog.setTitle(
        getResources().getString(R.string.game_menu_title));
      alertDialog.setOnDismissListener(onDismissListener);
      alertDialog
        .setButton(
          getResources()
            .getString(R.string.game_menu_preferences),
            onClickListener);
      alertDialog
        .setButton2(
          getResources()
            .getString(R.string.game_menu_start_over), onClickListener);
      alertDialog
        .setButton3(
          getResources()
            .getString(R.string.game_menu_undo_last_move), onClickListener);
      alertDialog.setIcon(R.mipmap.icon);
      alertDialog.show();
    } else {
      // When the bar is a permanent menu button it is always shown and hide is ignored; otherwise
      // it slides in or out.
      if (showMenuButton) {
        menuLayout.setVisibility(View.VISIBLE);
        if (!hasTouchScreen()) {
          menuButton.requestFocus();
        }
        updateStatusBarPadding();
      } else {
        Animation animation = AnimationUtils
          .loadAnimation(
            this,
              hide ? R.anim.slide_out_bottom : R.anim.slide_in_bottom);
        menuLayout.startAnimation(animation);
        menuLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
        (hide || hasTouchScreen() ? canvas : menuButton).requestFocus();
        if (hide) {
          // Applies GONE again 250 ms later, after the slide-out animation.
          menuLayout.postDelayed(new MenuHider(View.GONE, this),250);
        } else {
          updateStatusBarPadding();
        }
      }
    }
  }

  /**
   * Flushes pending work before reading the position. The position is decremented even for a type
   * 6 action, which is consumed without being reversed. The reversed action is queued.
   */
  public final void undoMove() {
    if (game != null) {
      // Animations are stopped before the history is read, so none keeps running while the move is
      // reversed.
      game.stopAnimations(false);
      ActionManager.getInstance().flush();
      if (ActionManager.getInstance().historyIndex >= 0) {
        ActionManager actionManager = ActionManager.getInstance();
        actionManager.flush();
        int position = actionManager.historyIndex;
        if (position >= 0) {
          // reverse the last recorded action
          BaseAction action =
            actionManager.history.get(position);
          actionManager.historyIndex--;
          if (action != null && action.state != BaseAction.ACTION_FINISHED) {
            action.undo();
            actionManager.queue.offer(action);
          }
        }
      }
    }
    // The canvas is redrawn even when no game exists or nothing was undone.
    canvas.redraw();
  }

  public final void updateStatus() {
    // Elapsed time is brought up to date before any label or dialog reads it.
    GameTimer.updateElapsed();
    if (game == null) return;
    boolean isGameOver = game.gameState.gameOver;
    if (isGameOver && !gameOverShown) {
      // Entering game over opens a pause window so the clock stops, shows the menu bar and shows
      // the dialog once, guarded by gameOverShown.
      if (GameTimer.pausedTime == 0) {
        GameTimer.pausedTime = System.currentTimeMillis();
      }
      canvas.setClearCanvas(false);
      menuLayout.setVisibility(View.VISIBLE);
      updateStatusBarPadding();
      gameOverShown = true;
      showGameOver();
    } else if (!isGameOver) {
      gameOverShown = false;
      canvas.setClearCanvas(true);
      timeLabel.setText(timePrefix
        + ((int) (GameTimer.elapsedTime - game.startTime) + game.savedTime) / 1000);
      scoreLabel.setText(scorePrefix + game.gameState.score);
      // Keeps the GameTimer pause window in step with game.paused, which the dialogs set, so
      // dialog time is left out of the clock.
      if (game.paused && !timerPaused) {
        if (GameTimer.pausedTime == 0) {
          GameTimer.pausedTime = System.currentTimeMillis();
        }
        timerPaused = true;
      } else if (timerPaused && !game.paused) {
        if (GameTimer.pausedTime != 0) {
          GameTimer.totalPauseTime += System.currentTimeMillis()
            - GameTimer.pausedTime;
          GameTimer.pausedTime = 0;
        }
        GameTimer.updateElapsed();
        timerPaused = false;
      }
    }
    // Phase actions run only while the clock runs. A dialog sets game.paused, so the next tick
    // sets timerPaused and this switch is skipped, which keeps the dialog from being shown again
    // on every tick.
    if (!timerPaused && !isGameOver) {
      switch (game.phase) {
        case 3:
          showGameOver();
          break;
        case 2:
          if (!game.gameState.gameOver) {
            game.paused = true;
            // Board completed: ButtonAction code 2 and DismissListener code 1 handle the continue
            // and start-over answers.
            ButtonAction onClickListener = new ButtonAction(this, 2);
            DismissListener onDismissListener = new DismissListener(this, 1);
            AlertDialog alertDialog = new AlertDialog.Builder(
              this).create();
            alertDialog.setTitle(
              getResources()
                .getString(R.string.board_completed_title));
            alertDialog.setOnDismissListener(onDismissListener);
            alertDialog.setMessage(
              String.format(
                getResources()
                  .getString(R.string.board_completed_message),
                game.gameState.score,
                ((int) (GameTimer.elapsedTime - game.startTime) + game.savedTime)
                  / 1000));
            alertDialog
              .setButton(
                getResources()
                  .getString(R.string.board_completed_continue),
                onClickListener);
            alertDialog
              .setButton2(
                getResources()
                  .getString(R.string.board_completed_start_over),
                onClickListener);
            alertDialog.setIcon(R.mipmap.icon);
            alertDialog.setCancelable(false);
            alertDialog.show();
          }
          break;
        default:
          if (game.isIdle()) {
            canvas.redraw();
          }
          break;
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Set only by refresh, so the menu slides away after the new game is drawn.
    boolean sendToBack = false;
    switch (view.getId()) {
      case R.id.button_menu:
        Intent intent = new Intent(getBaseContext(), OptionsActivity.class);
        // Request code 0; onActivityResult rebuilds the layout whatever the result, so changed
        // options take effect.
        startActivityForResult(intent, 0);
        if (!game.gameState.gameOver && !showMenuButton) {
          menuLayout.setVisibility(View.GONE);
        }
        updateStatusBarPadding();
        // Returns before the shared redraw below, since the options screen covers the board.
        return;
      case R.id.button_refresh:
        // Saves first so the old game is not lost, then builds a new game without restoring it.
        game.saveGame();
        applyLayout(false);
        sendToBack = true;
        break;
      case R.id.button_back:
        if (!game.gameState.gameOver) {
          undoMove();
        }
        break;
      case R.id.button_rotate:
        if (!game.gameState.gameOver) {
          DisplayMetrics dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(dm);
          // Switches to the opposite of the current screen shape; the button is only visible when
          // auto-rotate is off.
          setRequestedOrientation(
            dm.widthPixels < dm.heightPixels
              ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
              : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        break;
    }
    canvas.redraw();
    if (sendToBack) toggleMenu(true);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Saves, then rebuilds with restore so the same game continues under the new settings.
    game.saveGame();
    applyLayout(true);
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    // The game is saved before the rebuild so the restored game matches the board that was on
    // screen.
    game.saveGame();
    super.onConfigurationChanged(newConfig);
    applyLayout(true);
  }

  @Override
  public final void onCreate(Bundle state) {
    super.onCreate(state);
    // The window feature and pixel format are set before setContentView, since window features
    // must be requested before content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFormat(PixelFormat.RGB_565);
    prefs = getSharedPreferences(
      getPackageName() + "_preferences",
      Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    imageCache = new CardImages();

    String model = Build.MODEL;
    boolean hasMenuKey;
    // The listed models and platforms count as having no menu key, releases starting with "1." as
    // having one, and all others ask ViewConfiguration; the on-screen menu button shows only
    // without a key.
    if (model.contains("NOOK") || System.getProperty("os.name").equals("qnx")
      || model.contains("BlackBerry")) {
      hasMenuKey = false;
    } else if (Build.VERSION.RELEASE.startsWith("1.")) {
      hasMenuKey = true;
    } else if (Build.MANUFACTURER.contains("Amazon")) {
      hasMenuKey = false;
    } else {
      hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
    }
    showMenuButton = !hasMenuKey;
    try {
      String release = Build.VERSION.RELEASE;
      if (!release.startsWith("2.") && !release.startsWith("1.")) {
        ((UiModeManager) getSystemService(UI_MODE_SERVICE))
          .getCurrentModeType();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // get default card dimensions
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Decodes only the image bounds, giving the asset's pixel size without keeping a bitmap.
      options.inJustDecodeBounds = true;
      InputStream image = getResources().getAssets()
          .open("images/c2.png");
      BitmapFactory.decodeStream(
        image,
        null,
        options);
      image.close();
      cardWidth = options.outWidth;
      cardHeight = options.outHeight;
    } catch (IOException e) {
      // fall back to the default card size
      cardWidth = 73;
      cardHeight = 97;
      e.printStackTrace();
    }
    // One stream at most; the loaded sound id is handed to the image cache.
    soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
    imageCache.sound = soundPool.load(this, R.raw.tock, 0);
    setContentView(R.layout.main);

    canvas = findViewById(R.id.canvas);
    menuLayout = findViewById(R.id.menu);
    timeLabel = findViewById(R.id.label_time);
    scoreLabel = findViewById(R.id.label_score);
    statusBar = findViewById(R.id.status_bar);
    findViewById(R.id.button_menu).setOnClickListener(this);
    findViewById(R.id.button_refresh).setOnClickListener(this);
    menuButton = findViewById(R.id.button_menu);
    rotateButton = findViewById(R.id.button_rotate);
    backButton = findViewById(R.id.button_back);
    rotateButton.setOnClickListener(this);
    backButton.setOnClickListener(this);

    timePrefix = getResources().getString(R.string.time) + " ";
    scorePrefix = getResources().getString(R.string.score) + " ";

    // A first layout loads the card images, so the game played next is built with the card size
    // the renderer reports (its shortest drag is read from it).
    applyLayout(false);
    applyLayout(prefs.getBoolean("save_session", true));
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key is always consumed and toggles the menu unless the game is over.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      if (!game.gameState.gameOver) toggleMenu(isMenuVisible());
      return true;
    } else if (!isMenuVisible() || hasTouchScreen()) {
      // D-pad directions map to commands 1 to 4; a move that succeeds redraws, and a direction key
      // is consumed either way.
      int command = -1;
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
          command = 1;
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          command = 2;
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          command = 4;
          break;
        case KeyEvent.KEYCODE_DPAD_UP:
          command = 3;
          break;
        case KeyEvent.KEYCODE_BACK:
          // With back type 0 the back key undoes and is consumed; otherwise it falls through to
          // the default handling.
          if (backType == 0) {
            if (!game.gameState.gameOver) {
              undoMove();
            }
            return true;
          }
          break;
      }
      if (command != -1) {
        if (game.performMove(command)) {
          game.isIdle();
          canvas.redraw();
        }
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event) {
    if (!isMenuVisible() || hasTouchScreen()) {
      int command = -1;
      switch (keyCode) {
        // D-pad centre sends command 0 on key release, not on press.
        case KeyEvent.KEYCODE_DPAD_CENTER:
          command = 0;
          break;
      }
      if (command != -1) {
        if (game.performMove(command)) {
          game.isIdle();
          canvas.redraw();
        }
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public final void onPause() {
    // pauseTimer also calls super.onPause.
    pauseTimer();
  }

  @Override
  public final void onResume() {
    // resumeTimer also calls super.onResume.
    resumeTimer();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // The sound pool is released after the activity is torn down.
    soundPool.release();
  }

  @Override
  public final void onStop() {
    super.onStop();
    // The game is saved and committed so its state persists when the activity is not visible.
    game.saveGame();
    prefsEditor.commit();
  }
}
