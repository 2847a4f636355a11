/*
 * Runs the app against a local ShopServer and records what its main screen shows. The server
 * listens on 8089, the port in the API root that the app's urls use. The activity is reached
 * through the splash screen, and the screenshot waits until the first sale event's picture has a
 * width, so it shows loaded content rather than an empty list.
 */
package com.wellenix;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * The shop app's start (README): the launcher's Splashscreen under com.wellenix.AppController with the shop server
 * running, then the MainActivity it starts; prints the visible texts and saves target/shop-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopStart {
    @Test
    public void start() throws Exception {
        ShopServer server = new ShopServer(8089);
        server.start();
        try {
            MainActivity main = ShopAppTest.startFromSplash();
            final ListView events = ShopAppTest.saleEventsList(main);
            ShopCatalogueTest.waitOnClock("the first sale event's picture", new Callable<Boolean>() {
                public Boolean call() {
                    return events.getChildCount() > 0 && ShopCatalogueTest.pictureWidth((ImageView) events.getChildAt(0).findViewById(R.id.itemImage)) > 0;
                }
            });
            Screen.save(main, "shop-start");
            System.out.println("MainActivity shows:");
            Screen.printVisibleTexts(main.getWindow().getDecorView());
        } finally {
            // Stopped in finally so that a failed start or wait does not leave the port taken for
            // later tests in the same run.
            server.stop();
        }
    }
}
