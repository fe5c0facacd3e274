/*
 * The start: stands in for a device's launcher. It starts the stand-in server of stubs/ on a free
 * loopback port, points the app at it, launches the activity that the manifest's MAIN/LAUNCHER
 * intent names under Robolectric, prints what the screen shows and writes its picture to target/.
 * With -Dapp.args="EMAIL PASSWORD" it types them into the sign-in form, presses the sign-in button
 * and shows the screen (or dialog) that follows.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("weldelia.api", "http://127.0.0.1:" + server.port()
                + "/services/MobileService/MobileService.svc");
        System.setProperty("weldelia.geocoder", "http://127.0.0.1:" + server.port()
                + "/maps/api/geocode/json");

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = launch(launch);
        show("1-launch", screen.getWindow().getDecorView());

        String[] args = System.getProperty("app.args", "").trim().split("\\s+");
        if (args.length == 2) {
            ((EditText) screen.findViewById(R.id.login_email)).setText(args[0]);
            ((EditText) screen.findViewById(R.id.login_password)).setText(args[1]);
            screen.findViewById(R.id.login_enter).performClick();
            Dialog before = ShadowDialog.getLatestDialog();
            long deadline = System.currentTimeMillis() + 20000;
            Intent next = null;
            Dialog dialog = null;
            while (next == null && dialog == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != before && latest != null && latest.isShowing()
                        && !(latest instanceof android.app.ProgressDialog)) {
                    dialog = latest;
                }
                Thread.sleep(10);
            }
            if (next != null) {
                show("2-next", launch(next).getWindow().getDecorView());
            } else if (dialog != null) {
                show("2-dialog", dialog.getWindow().getDecorView());
            } else {
                System.out.println("Nothing followed the sign-in within 20 s.");
            }
        }
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is built and taken to its resumed state directly in this thread through
        // Robolectric, not started by the system the way a device's launcher would start it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name + " ==");
        print(root);
        // The root is measured and laid out at a fixed 480 by 800 pixels, whatever screen size the
        // Robolectric configuration reports, so the picture can differ from a real device's
        // screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof android.widget.Button ? "button" : "text";
            if (text.length() > 0) System.out.println(kind + ": " + text.getText());
            else if (text.getHint() != null) System.out.println(kind + " (hint): " + text.getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
