package com.quavomex.lacateespaiculturalfigueres;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.activities.MenuActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import newsstand.NewsstandServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: the launcher activity, then each activity it starts. */
public class AppDriver {

    public static final File SAMPLE = new File("stubs/newsstand/data");

    /** On api_url's port; waits (bounded) while another run on this machine still holds it. */
    public static NewsstandServer startServer(File dataDir) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return NewsstandServer.start(18080, dataDir);
            } catch (java.net.BindException busy) {
                if (tries > 300) throw busy;
                Thread.sleep(500);
            }
        }
    }

    /** Lets the main looper and background work run for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What follow started since the last launch, to be ended as the system ends them. */
    private static final List<ActivityController<?>> followed = new ArrayList<>();

    /** Starts the activity that `from` started last (plain startActivity), waiting a while for it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) idle(50);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(type, next).setup();
        followed.add(started);
        return started.get();
    }

    /** Destroys what follow started, as leaving the app does. */
    public static void destroyFollowed() {
        for (ActivityController<?> started : followed) started.pause().stop().destroy();
        followed.clear();
    }

    /** SplashScreen, then MainActivity (catalogue), then the newsstand grid. */
    public static MenuActivity launch() throws Exception {
        followed.clear();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // what earlier steps started
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle(1100);
        Activity main = follow(splash);
        MenuActivity menu = follow(main);
        idle(300);
        layout(menu);
        return menu;
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tiles of the grid (its header left out). */
    public static List<ViewGroup> tiles(MenuActivity menu) {
        GridView grid = (GridView) menu.findViewById(R.id.grid_id);
        List<ViewGroup> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.findViewById(R.id.issue_title) != null) tiles.add((ViewGroup) child);
        }
        return tiles;
    }

    /** Every tile of the grid, as its adapter makes them (the test screen shows only the first). */
    public static List<ViewGroup> tileViews(MenuActivity menu) {
        GridView grid = (GridView) menu.findViewById(R.id.grid_id);
        List<ViewGroup> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View view = grid.getAdapter().getView(i, null, grid);
            if (view.findViewById(R.id.issue_title) != null) tiles.add((ViewGroup) view);
        }
        return tiles;
    }

    public static String describe(ViewGroup tile) {
        StringBuilder text = new StringBuilder(((TextView) tile.findViewById(R.id.issue_title)).getText());
        text.append(" (").append(((TextView) tile.findViewById(R.id.price_id)).getText()).append(")");
        for (int id : new int[]{R.id.read_id, R.id.erase_id}) {
            Button button = (Button) tile.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) text.append(" [").append(button.getText()).append("]");
        }
        return text.toString();
    }
}
