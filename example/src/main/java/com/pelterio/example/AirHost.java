package com.pelterio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.milevo.mobill.api.core.InAppServer;
import com.pelterio.AneExtension;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubs.server.GameServer;
import stubs.server.IapServer;

/**
 * Plays the AIR runtime's and the device's part under Robolectric: the game's activity with the
 * manifest's permissions granted, the extension's context, the game server stand-in (and on
 * request the IAP server stand-in) on 127.0.0.1, and a device loop that runs the main looper, launches started activities and
 * services, fires due alarms and destroys finished activities.
 */
public class AirHost {
    /** Items the IAP server stand-in sells: item sequence and market item id. */
    public static final long[] ITEM_SEQS = {1, 2};
    public static final String[] MARKET_ITEM_IDS = {"gem_100", "gem_500"};
    /** The certificate the device says the app is signed with. */
    public static final String SIGNING_CERTIFICATE = "example signing certificate";

    public final Application application = RuntimeEnvironment.getApplication();
    public final Activity activity;
    public final FREContext context;
    public final IapServer iapServer = new IapServer();
    /** The game server hands the client this key and IV (server_info's 7th and 8th arguments). */
    public final String key = UUID.randomUUID().toString().substring(0, 16);
    public final String iv = UUID.randomUUID().toString().substring(0, 16);
    public final GameServer gameServer = new GameServer(key, iv);
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    /** Screens of other apps the extension opened. */
    public final List<Intent> opened = new ArrayList<Intent>();
    private final PrintStream out;
    private int notificationsSeen = 0;

    public AirHost(PrintStream out) throws Exception {
        this.out = out;
        PackageManager pm = application.getPackageManager();
        shadowOf(application).grantPermissions(
                pm.getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // installed as signed with this certificate
        shadowOf(pm).getInternalMutablePackageInfo(application.getPackageName()).signatures =
                new Signature[]{new Signature(SIGNING_CERTIFICATE.getBytes("UTF-8"))};

        for (int i = 0; i < ITEM_SEQS.length; i++) {
            iapServer.registerItem(ITEM_SEQS[i], MARKET_ITEM_IDS[i]);
        }
        gameServer.start();

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        screens.add(game);
        activity = game.get();
        context = new AneExtension().createContext("");
        context.setActivity(activity);
        while (context.pollStatusEvent(0) != null) {
            // events of an earlier host in this process
        }
    }

    /** Starts the IAP server stand-in where the library's development host points. */
    public AirHost withIapServer() throws IOException {
        iapServer.start(URI.create(InAppServer.DEVELOPMENT.getHost()).getPort());
        return this;
    }

    public void stop() {
        iapServer.stop();
        gameServer.stop();
    }

    /** Replaces the words @server, @key and @iv with the game server's URL, key and IV. */
    public String expand(String word) {
        return word.replace("@server", gameServer.url()).replace("@key", key).replace("@iv", iv);
    }

    /** Calls an extension function as the AIR runtime does; Integer, Double and Boolean keep their type. */
    public FREObject call(String name, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            objects[i] = arg instanceof Integer ? FREObject.newObject((Integer) arg)
                    : arg instanceof Double ? FREObject.newObject((Double) arg)
                    : arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                    : FREObject.newObject(expand(String.valueOf(arg)));
        }
        FREObject result = context.getFunctions().get(name).call(context, objects);
        settle();
        return result;
    }

    /** The next dispatched event {code, level}, waiting for background work up to timeoutMillis. */
    public String[] event(long timeoutMillis) throws InterruptedException {
        for (long waited = 0; waited <= timeoutMillis; waited += 50) {
            String[] event = context.pollStatusEvent(0);
            if (event != null) {
                return event;
            }
            step();
            Thread.sleep(50);
        }
        return null;
    }

    public AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The user presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog on screen. */
    public void press(int whichButton) {
        dialog().getButton(whichButton).performClick();
        settle();
    }

    /** Runs the device until nothing has happened for a while (background threads included). */
    public void settle() {
        settle(300);
    }

    /** Runs the device until nothing has happened for quietMillis. */
    public void settle(int quietMillis) {
        for (int quiet = 0, rounds = 0; quiet < quietMillis / 10 && rounds < 3000; rounds++) {
            quiet = step() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** One pass of the device; true when it did something. */
    public boolean step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (!looper.isIdle()) {
            looper.idle();
            return true;
        }
        Intent started = shadowOf(application).getNextStartedActivity();
        if (started != null && started.getComponent() == null) {
            opened.add(started); // another app's screen: a browser, the store's purchase screen
            report("open " + started);
            return true;
        }
        if (started != null) {
            launch(started);
            return true;
        }
        Intent service = shadowOf(application).getNextStartedService();
        if (service != null && service.getComponent() != null) {
            report("service " + service.getComponent().getShortClassName());
            Robolectric.buildService(classOf(service, Service.class), service).create().startCommand(0, 1);
            return true;
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm != null && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
            report("alarm fires");
            alarms.fireAlarm(alarm);
            return true;
        }
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing()) {
                report("finished " + screen.get().getClass().getSimpleName());
                screens.remove(screen);
                screen.pause().stop().destroy();
                return true;
            }
        }
        List<Notification> posted = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (posted.size() > notificationsSeen) {
            Notification n = posted.get(notificationsSeen++);
            report("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            return true;
        }
        return false;
    }

    /** Launches a started activity, as the device does (a test may call it for a PendingIntent too). */
    public Activity launch(Intent intent) {
        report("launch " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(classOf(intent, Activity.class), intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** The activity the user taps a PendingIntent's notification into. */
    public Activity tap(PendingIntent pendingIntent) {
        return launch(shadowOf(pendingIntent).getSavedIntent());
    }

    private <T> Class<? extends T> classOf(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(String line) {
        if (out != null) {
            out.println("  [device] " + line);
        }
    }
}
