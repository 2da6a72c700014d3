/*
 * Keeps a draggable floating head on screen while the service runs. onCreate registers a receiver
 * for two package-specific actions and starts a 500 ms timer that broadcasts show or hide from
 * ForegroundAppChecker's verdict, then inflates the head into the WindowManager. The touch
 * listener drags the head, clamps its height on release, opens MyWork when a gesture had few
 * moves, and stops the service when a long-pressed finger reaches a bottom-centre zone. screenSize
 * is shared by dragging, the damped snap animations and onConfigurationChanged, and a one-second
 * alarm sends a start command after creation and after task removal.
 */
package com.zalberen.emojimaker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalberen.emojimaker.utils.ForegroundAppChecker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The overlay, timer and receiver created in onCreate are released only in onDestroy, which runs
 * after stopService from the removal zone or when the system ends the service.
 */
public class ServiceFloating extends Service {
    public static String extraMsgKey = "extra_msg";
  private    String logTag = "LOG";

    private WindowManager windowManager;
    private RelativeLayout chatHeadView;
    private ImageView chatHeadImage;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; MOVE and UP measure the finger's
     * displacement from here.
     */
    private int touchStartX, touchStartY;
    /**
     * Head's window position at ACTION_DOWN, to which the finger's displacement is added so the
     * head keeps its offset under the finger.
     */
    private int initialLayoutX, initialLayoutY;

    private boolean onLeftSide = true;
    /**
     * Display size in pixels, filled in createChatHead and refreshed in onConfigurationChanged;
     * drag clamping, the removal zone and the snap animations all read it.
     */
    private Point screenSize = new Point();
    /**
     * Number of ACTION_MOVE events since the last ACTION_DOWN; ACTION_UP opens MyWork only when it
     * is under 7.
     */
    private int moveCount = 0;
    /**
     * Registered for both actions, so any action other than showAction hides the head. Both
     * branches reset translationX and run a zero-duration animation; the visibility change itself
     * happens in its onAnimationStart callback.
     */
    private BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (showAction.equals(intent.getAction())) {
                chatHeadView.animate()
                        .translationX(0)
                        .alpha(255)
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                chatHeadView.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                chatHeadView.animate()
                        .translationX(0)
                        .alpha(255)
                        .setDuration(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @SuppressLint("WrongConstant")
                            @Override
                            public void onAnimationStart(Animator animation) {
                                chatHeadView.setVisibility(View.GONE);
                            }
                        });
            }
        }
    };

    /**
     * showAction and hideAction stay null until setUpBroadcastsAndTimer builds them from the
     * package name; visibilityReceiver compares against showAction.
     */
    private String placeholder = "", showAction = null, hideAction = null;
    /**
     * Passed to ForegroundAppChecker on every timer tick.
     */
    ActivityManager activityManager;
    UsageStatsManager usageStatsManager;
    /**
     * Its task runs on the Timer's own thread and only sends broadcasts, leaving the view changes
     * to the receiver on the main thread.
     */
    private Timer visibilityTimer;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(logTag, "ChatHeadService.onBind()");
        // Returning null means clients cannot bind to this service; it is driven through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "ChatHeadService.onCreate()");

        // The receiver is registered before the head exists, but it is called on the main thread,
        // which is busy in onCreate, so the first broadcast is handled after createChatHead has
        // set chatHeadView.
        setUpBroadcastsAndTimer();

        createChatHead();
    }

    /**
     * Damped cosine for the snap animations: amp at time 0, shrinking by a factor of e^-0.055 per
     * step while oscillating with a period of about 78.5 steps. With amp 780, time 10 gives 780 ×
     * 0.577 × 0.697 ≈ 314, and time 100 gives about -0.46, so the motion has nearly settled by the
     * last tick.
     */
    private double dampedWave(long time, long amp) {
        return amp * Math.exp(-0.055 * time) * Math.cos(0.08 * time);
    }

    @SuppressLint("WrongConstant")
    private void setUpBroadcastsAndTimer() {
        // Prefixing the package name makes these action strings specific to this app; the receiver
        // filters and the timer task both use them.
        showAction = getPackageName() + "showIcon";
        hideAction = getPackageName() + "hideIcon";
        // prepare and load run here, before the timer below makes its first shouldShowIcon call at
        // delay 0.
        ForegroundAppChecker.prepare(getApplicationContext());
        ForegroundAppChecker.load(getApplicationContext());
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // UsageStatsManager exists from API 21, so on older devices the field stays null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // The same receiver instance is registered under two filters, one per action.
        registerReceiver(visibilityReceiver, new IntentFilter(showAction));
        registerReceiver(visibilityReceiver, new IntentFilter(hideAction));
        // Every 500 ms, show or hide the chat head depending on the foreground app. onDestroy
        // cancels the timer.
        visibilityTimer = new Timer();
        visibilityTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (ForegroundAppChecker.shouldShowIcon(activityManager, getApplicationContext())) {
                    getApplicationContext().sendBroadcast(new Intent(showAction));
                } else {
                    getApplicationContext().sendBroadcast(new Intent(hideAction));
                }
            }
        }, 0, 500);
    }

    /**
     * Halfway across the screen decides the side: startX 540 on a 1080-pixel-wide screen goes
     * left, 541 goes right. onLeftSide records the choice.
     */
    private void snapToEdge(int startX) {
        if (startX <= (screenSize.x / 2)) {
            onLeftSide = true;
            animateToLeft(startX);
        } else {
            onLeftSide = false;
            animateToRight(startX);
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
    private void createChatHead() {
        windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        final WindowManager.LayoutParams trashLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
       trashLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Inflated with no parent because the WindowManager, not a view hierarchy, hosts the head.
        chatHeadView = (RelativeLayout) inflater.inflate(R.layout.chathead, null);
        chatHeadImage = chatHeadView.findViewById(R.id.chathead_img);

            // Display size comes from getSize on API 13 and later, otherwise from the older width
            // and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                windowManager.getDefaultDisplay().getSize(screenSize);
            }else{
                screenSize.set(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
            }

        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and the head starts at x 0, y
        // 100.
        WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        parameters.gravity = Gravity.TOP | Gravity.LEFT;
        parameters.x = 0;
        parameters.y = 100;
        windowManager.addView(chatHeadView, parameters);

        chatHeadView.setOnTouchListener(new View.OnTouchListener() {
            // Created on the main thread here, so the long-press runnable is delivered there too.
            Handler handler = new Handler();
            // Set only while a long-pressed finger is inside the removal zone; ACTION_UP then
            // stops the service instead of placing the head.
            boolean isDragging = false;
            boolean isLongPress = false;

            // The removal zone is sized from the head: its width and height in pixels.
            int headWidth = chatHeadImage.getLayoutParams().width;
            int headHeight = chatHeadImage.getLayoutParams().height;

            // Fires 600 ms after ACTION_DOWN unless ACTION_UP removes it first, arming the removal
            // zone for the rest of the gesture.
            Runnable runnable_longClick = new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "Into runnable_longClick");
                    isLongPress = true;
                    onChatHeadLongClick();
                }
            };

            // Stamped on ACTION_DOWN and on ACTION_UP; their difference is the press duration.
            long pressEndTime = 0, pressStartTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The window's own LayoutParams object; the branches change it and pass it back to
                // updateViewLayout.
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) chatHeadView.getLayoutParams();

                // Raw coordinates are screen-absolute, so they stay valid while the window itself
                // moves under the finger.
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();
                int x_cord_Destination, y_cord_Destination;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moveCount = 0;
                        pressStartTime = System.currentTimeMillis();

                        // Movement does not cancel this, so a drag held past 600 ms also arms the
                        // removal zone.
                        handler.postDelayed(runnable_longClick, 600);
                        touchStartX = x_cord;
                        touchStartY = y_cord;

                        initialLayoutX = layoutParams.x;
                        initialLayoutY = layoutParams.y;
                        Log.e("Case", "0");

                        break;

                    case MotionEvent.ACTION_UP:
                        // Long-press state ends with the gesture, and the pending runnable is
                        // cancelled so a short tap never reaches it.
                        isLongPress = false;
                        handler.removeCallbacks(runnable_longClick);

                        // Finger was released inside the removal zone: stopping the service leads
                        // to onDestroy, which removes the overlay.
                        if (isDragging) {
                            Log.e("Case", "1 outside");
                            stopService(new Intent(ServiceFloating.this, ServiceFloating.class));
                            isDragging = false;
                        } else {
                            int Ydiff = (y_cord - touchStartY);
                            int Xdiff = (x_cord - touchStartX);

                            // A tap is under 5 pixels of movement on both axes and under 300 ms
                            // from down to up.
                            if (Math.abs(Xdiff) < 5 && Math.abs(Ydiff) < 5) {
                                pressEndTime = System.currentTimeMillis();
                                if (pressEndTime - pressStartTime < 300) {
                                    onChatHeadClick();
                                }
                            }

                            // Only y is recomputed on release, clamped between 0 and the screen
                            // height less the head's height and the 25 dp top offset. With screen
                            // height 1920, head height 150 and offset 69, any destination above
                            // 1701 becomes 1701.
                            y_cord_Destination = initialLayoutY + Ydiff;
                            int barHeight = getTopOffset();
                            if (y_cord_Destination < 0) {
                                y_cord_Destination = 0;
                            } else if (y_cord_Destination + (chatHeadView.getHeight() + barHeight) > screenSize.y) {
                                y_cord_Destination = screenSize.y - (chatHeadView.getHeight() + barHeight);
                            }
                            layoutParams.y = y_cord_Destination;
                            windowManager.updateViewLayout(chatHeadView, layoutParams);
                            isDragging = false;

                            // Decided by the MOVE event count alone, independent of the tap test
                            // above: under 7 events shows a toast and opens MyWork.
                            // FLAG_ACTIVITY_NEW_TASK is needed because a service is not an
                            // activity context.
                            if(moveCount<7) {
                                Log.e("Case", "1 inside");
                                Toast.makeText(ServiceFloating.this, "Please Wait...", Toast.LENGTH_LONG).show();

                                Intent intent = new Intent();

                                intent.setClassName(getPackageName(), MyWork.class.getName());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Finger displacement since ACTION_DOWN added to the head's starting
                        // position gives the new head position.
                        moveCount++;
                        int X = x_cord - touchStartX;
                        int Y = y_cord - touchStartY;
                        x_cord_Destination = initialLayoutX + X;
                        y_cord_Destination = initialLayoutY + Y;

                        // Removal zone, checked against the finger rather than the head: a band
                        // around the horizontal centre with half-width 1.5 × headHeight, reaching
                        // from 1.5 × headWidth above the bottom edge downward. A 150 × 150 head on
                        // a 1080 × 1920 screen gives x 315 to 765 and y from 1695.
                        int zoneHalfWidth = (int) (headHeight * 1.5);
                        int min_x = (screenSize.x / 2) - zoneHalfWidth;
                        int max_x = (screenSize.x / 2) + zoneHalfWidth;
                        int min_y = screenSize.y - (int) (headWidth * 1.5);
                        // Only a long press can arm the zone; inside it the head stays where it
                        // was, and the break skips the move below.
                        if (isLongPress) {
                            if (x_cord >= min_x && x_cord <= max_x && y_cord >= min_y) {
                                isDragging = true;
                                windowManager.updateViewLayout(chatHeadView, layoutParams);
                                break;
                            } else {
                                isDragging = false;
                                Log.e("Case", "2 inside");
                            }
                        }

                        // Outside the zone, or without a long press, the head follows the finger
                        // with no clamping until ACTION_UP.
                        layoutParams.x = x_cord_Destination;
                        layoutParams.y = y_cord_Destination;
                        windowManager.updateViewLayout(chatHeadView, layoutParams);

                        Log.e("Case", "2");
                        break;
           default:
                        Log.d(logTag, "chatheadView.setOnTouchListener  -> event.getAction() : default");
                        Log.e("Case", "default");

                        break;
                }
                // Returning true consumes every event, which keeps MOVE and UP coming to this
                // listener after DOWN.
                return true;
            }
        });

        // One second after creation an alarm sends a start command to this service; FLAG_ONE_SHOT
        // lets that PendingIntent fire once, and ELAPSED_REALTIME does not wake a sleeping device.
        Intent restartedIntent = new Intent(getApplicationContext(), this.getClass());
        restartedIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartedIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
    }

    private void animateToLeft(int Xdest) {
        // x is the distance from the start position to the right edge and serves as the wave's
        // amplitude; mParams.x starts at -x and settles toward 0. With screen width 1080 and Xdest
        // 300, the head starts at -780.
        final int x = screenSize.x - Xdest;

        // 500 ms of ticks every 5 ms; t is the time left, so step runs from 0 up to about 100.
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) chatHeadView.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = 0 - (int) (dampedWave(step, x));
                windowManager.updateViewLayout(chatHeadView, mParams);
            }

            // The wave has not fully decayed at the last tick, so onFinish sets the exact edge
            // position.
            public void onFinish() {
                mParams.x = 0;
                windowManager.updateViewLayout(chatHeadView, mParams);
            }
        }.start();
    }

    private int getTopOffset(){
        // 25 dp converted to pixels and rounded up; density 2.75 gives 68.75, so 69.
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) Math.ceil(25 * density);
    }

    private void animateToRight(int Xdest) {
        // Mirrors animateToLeft against the right edge: the head starts Xdest beyond screenSize.x
        // minus its width and settles at screenSize.x minus its width, where onFinish pins it.
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) chatHeadView.getLayoutParams();
            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = screenSize.x + (int) (dampedWave(step, Xdest)) - chatHeadView.getWidth();
                windowManager.updateViewLayout(chatHeadView, mParams);
            }

            public void onFinish() {
                mParams.x = screenSize.x - chatHeadView.getWidth();
                windowManager.updateViewLayout(chatHeadView, mParams);
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the start intent,
        // which may then be null, is never read.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation swaps the display dimensions, so screenSize is refreshed before anything below
        // reads it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            windowManager.getDefaultDisplay().getSize(screenSize);
        }else{
            screenSize.set(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
        }

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatHeadView.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Log.d(logTag, "ChatHeadService.onConfigurationChanged -> landscap");
            // Same bottom clamp as on ACTION_UP, for a head now below the shorter landscape
            // height.
            if (params.y + (chatHeadView.getHeight() + getTopOffset()) > screenSize.y){
                params.y = screenSize.y - (chatHeadView.getHeight() + getTopOffset());
                windowManager.updateViewLayout(chatHeadView, params);
            }

            // Passing screenSize.x makes snapToEdge compare the full width with half of it, so for
            // any positive width the head animates to the right edge; a head at x 0 is left alone.
            if (params.x != 0 && params.x < screenSize.x){
                snapToEdge(screenSize.x);
            }
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.d(logTag, "ChatHeadService.onConfigurationChanged -> portrait");
            // In portrait the head is snapped only when its x lies beyond the narrower width.
            if (params.x > screenSize.x){
                snapToEdge(screenSize.x);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops further show and hide broadcasts before the receiver is
        // unregistered.
        visibilityTimer.cancel();
        unregisterReceiver(visibilityReceiver);
        if (chatHeadView != null)
            windowManager.removeView(chatHeadView);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Same one-second alarm as in createChatHead, set when the user removes the app's task, so
        // a start command reaches this service after the removal.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());

        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
    }

    private void onChatHeadLongClick() {
        Log.d(logTag, "Into ChatHeadService.chathead_longclick() ");
    }

    private void onChatHeadClick() {
    }
}
