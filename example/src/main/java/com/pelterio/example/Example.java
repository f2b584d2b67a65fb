package com.pelterio.example;

import android.app.AlertDialog;
import android.widget.Button;

import com.adobe.fre.FREObject;
import com.kakao.api.Kakao;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example: calls the extension's functions named on the command line, in order, as the AIR
 * runtime would, and prints what each returns, the events it dispatches and any dialog on screen.
 * Calls are separated by a lone ","; "press Yes" presses a button of the dialog on screen.
 * Run: mvn -q test-compile exec:java -Dexec.args="server_info @server @server google 42 1 true @key @iv @server , get_hash , get_uuid"
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String CALLS = "example.calls";

    public static void main(String[] args) {
        System.setProperty(CALLS, String.join("\u0000", args));
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AirHost host = new AirHost(System.out).withIapServer();
        // the Kakao account signed in on this device, and its friends
        Kakao.user = new JSONObject("{user_id:'1001', nickname:'player', profile_image_url:'http://img.example/1001', message_blocked:false}");
        Kakao.appFriends = new JSONArray("[{user_id:'1002', nickname:'friend', profile_image_url:'http://img.example/1002', message_blocked:false}]");
        try {
            List<String> words = new ArrayList<String>(Arrays.asList(System.getProperty(CALLS, "").split("\u0000")));
            words.add(",");
            List<String> call = new ArrayList<String>();
            for (String word : words) {
                if (!",".equals(word)) {
                    if (!word.isEmpty()) {
                        call.add(word);
                    }
                    continue;
                }
                if (!call.isEmpty()) {
                    run(host, call);
                }
                call.clear();
            }
        } finally {
            host.stop();
        }
    }

    private void run(AirHost host, List<String> call) throws Exception {
        String name = call.get(0);
        Object[] args = call.subList(1, call.size()).toArray();
        System.out.println("> " + String.join(" ", call));
        if ("press".equals(name)) {
            press(host, String.valueOf(args[0]));
        } else if (!host.context.getFunctions().containsKey(name)) {
            System.out.println("  no such function: " + name);
            return;
        } else {
            try {
                FREObject value = host.call(name, args);
                System.out.println("  returned: " + value);
            } catch (RuntimeException e) {
                System.out.println("  threw: " + e);
            }
        }
        host.settle(1500); // background work such as HTTP requests
        for (String[] event; (event = host.context.pollStatusEvent(0)) != null; ) {
            System.out.println("  event: " + event[0] + " = " + event[1]);
        }
        AlertDialog dialog = host.dialog();
        if (dialog != null) {
            System.out.println("  dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle() + " | "
                    + org.robolectric.Shadows.shadowOf(dialog).getMessage() + " " + buttons(dialog));
        }
    }

    private void press(AirHost host, String text) {
        AlertDialog dialog = host.dialog();
        int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int button : which) {
            Button view = dialog == null ? null : dialog.getButton(button);
            if (view != null && text.contentEquals(view.getText())) {
                host.press(button);
                return;
            }
        }
        System.out.println("  no button " + text + " on screen");
    }

    private String buttons(AlertDialog dialog) {
        StringBuilder sb = new StringBuilder();
        int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int button : which) {
            Button view = dialog.getButton(button);
            if (view != null && view.getVisibility() == android.view.View.VISIBLE) {
                sb.append('[').append(view.getText()).append("] ");
            }
        }
        return sb.toString().trim();
    }
}
