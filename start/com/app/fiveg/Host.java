/*
 * Keeps a stack of ActivityControllers that mirrors the back stack, plus at most one
 * ServiceController. Every action ends in tick or settle. settle drains the main looper, turns
 * each intent the app started into a service start or a new screen, and removes finished screens,
 * repeating until a round produces nothing. tick adds 50 ms of real time and looper time before
 * settling, so the app's clock and the VPN threads move together. screen renders the visible views
 * as text for Start.
 */
package com.app.fiveg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays, under Robolectric, the part that Android plays on a phone: starts the launcher activity,
 * then each activity and service that the app asks for, pauses and resumes the screens as they
 * cover each other and finish, answers the VPN consent screen with "allow" and hands the running
 * service to those that bind to it.
 */
public class Host {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * The head of the deque is the visible screen; push and peek both act on it.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Created for the first started service and reused after that; later starts only call
     * onStartCommand.
     */
    private ServiceController<? extends Service> service;
    /**
     * Increases with each start, as Android's startId does.
     */
    private int startId = 0;

    public Host() throws Exception {
        // Animation frames come as the clock moves on, instead of moving it on themselves.
        ShadowChoreographer.setPaused(true);
        // Uses the package's launch intent, so the launcher activity starts as it would on a
        // device.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    public Activity top() {
        // Throws once every screen has closed, because peek then returns null.
        return screens.peek().get();
    }

    private int id(String name) {
        // getIdentifier returns 0 when no id of that name exists.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    public <T extends View> T view(String idName) {
        return top().findViewById(id(idName));
    }

    public void click(String idName) throws Exception {
        view(idName).performClick();
        tick();
    }

    public void menu(String idName) throws Exception {
        shadowOf(top()).clickMenuItem(id(idName));
        tick();
    }

    /** Taps the positive button of the dialog on screen. */
    public void ok() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick();
    }

    public void pass(int seconds) throws Exception {
        // Each second is 20 ticks of 50 ms.
        for (int i = 0; i < seconds * 20; i++)
            tick();
    }

    /** Runs the app until the condition holds; false after ten seconds. */
    public boolean await(BooleanSupplier condition) throws Exception {
        // 200 ticks of 50 ms make the ten seconds, and the condition is checked once more after
        // the last tick.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            tick();
        return condition.getAsBoolean();
    }

    /** The app's clock keeps pace with the wall clock, which the VPN's threads follow. */
    private void tick() throws Exception {
        // The sleep lets the real threads run for the same 50 ms that the looper is advanced.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        settle();
    }

    /** Does what the app asked for until it asks for nothing more. */
    public void settle() throws Exception {
        for (boolean busy = true; busy; ) {
            // Each round first runs every due main-thread task, since those may start services or
            // activities.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                if (service == null) {
                    // Handing the service's binder to the shadow application makes bindService
                    // calls for that component receive it.
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                    shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
                }
                // Every start, the first included, goes through onStartCommand with a new startId,
                // and then the loop starts over.
                service.get().onStartCommand(intent, 0, ++startId);
                continue;
            }
            intent = shadowOf(app).getNextStartedActivity();
            // receiveResult delivers RESULT_OK to the top activity's onActivityResult, which is
            // the screen that asked for consent.
            if (intent != null && intent.getComponent() == null) {
                // the VPN consent screen
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, null);
            } else if (intent != null) {
                // The covered screen is paused before the new one is created, as Android does.
                screens.peek().pause();
                open(intent);
            }
            // Stops only when a round started nothing and closed nothing.
            busy = intent != null || closeFinished();
        }
    }

    /** Stops the service, as Android does when the app's process ends. */
    public void close() {
        // destroy runs onDestroy, which stops the VPN engine.
        if (service != null)
            service.destroy();
    }

    public String screen() {
        // A header with the top activity's class name, then one line per visible view.
        StringBuilder out = new StringBuilder("[" + top().getClass().getSimpleName() + "]\n");
        describe(top().getWindow().getDecorView(), out);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(": ").append(shadowOf(dialog).getMessage()).append('\n');
        if (ShadowToast.getLatestToast() != null)
            out.append("last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Views without an id get no name prefix.
        String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) + ": " : "";
        // WebView is tested before ViewGroup because a WebView is itself a ViewGroup.
        if (view instanceof WebView) {
            out.append("page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), out);
        } else if (view instanceof EditText || view instanceof TextView && ((TextView) view).length() > 0) {
            // EditTexts print even when empty, other text views print only when they have text,
            // and checkable ones add their state.
            out.append(name).append(((TextView) view).getText());
            if (view instanceof CompoundButton)
                out.append(((CompoundButton) view).isChecked() ? " (checked)" : " (not checked)");
            out.append('\n');
        } else if (view instanceof ImageView) {
            // Falls back to the background when no image is set, and prints the name of the
            // resource the drawable came from.
            Drawable drawable = ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
            if (drawable != null && shadowOf(drawable).getCreatedFromResId() > 0)
                out.append(name).append(app.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId())).append('\n');
        }
    }

    private void open(Intent intent) throws Exception {
        // setup runs create, start, postCreate, resume and visible, so the new screen is fully
        // resumed.
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
    }

    /** Ends the screens that finished, and resumes the one below when the top one went. */
    private boolean closeFinished() {
        // The top is remembered before any removal, so a resume happens only when the top actually
        // changed.
        ActivityController<? extends Activity> top = screens.peek();
        boolean closed = false;
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            // Only the top screen is resumed, so it alone needs pausing before stop; the covered
            // screens were paused when they were covered.
            if (screen.get().isFinishing()) {
                (screen == top ? screen.pause() : screen).stop().destroy();
                it.remove();
                closed = true;
            }
        }
        if (closed && !screens.isEmpty() && screens.peek() != top)
            screens.peek().resume();
        return closed;
    }
}
