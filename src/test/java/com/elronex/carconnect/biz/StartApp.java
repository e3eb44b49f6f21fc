package com.elronex.carconnect.biz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README, not a test: surefire's default run leaves it out (its name does not end
 * in Test); mvn -B test -Dtest=StartApp runs it. With the server stand-in started, it launches the manifest's
 * LAUNCHER activity as a phone's launcher does, lets the splash run into home, prints what home shows and
 * saves its picture as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        idleFor(3000);
        Activity home = next(splash);
        idleFor(1000);
        View decor = home.getWindow().getDecorView();
        System.out.println(home.getClass().getSimpleName() + ", title: " + ((TextView) home.findViewById(R.id.tv_title)).getText());
        print(decor);
        System.out.println("  web page: " + shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadedUrl());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /** The texts of the views shown, in layout order. */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
