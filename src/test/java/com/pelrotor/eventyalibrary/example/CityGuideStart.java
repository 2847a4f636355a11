/*
 * Runs the example app once against a started EventyaServer until the splash appears, then saves a
 * screenshot and prints the visible texts. Native graphics mode makes the saved image come from
 * real rendering.
 */
package com.pelrotor.eventyalibrary.example;

import com.pelrotor.eventyalibrary.activities.AppController;
import com.wellenix.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import eventyaserver.EventyaServer;

/**
 * The city guide's start (README): the example app under the library's AppController with the city-guide server
 * running, through load settings to the splash; prints the visible texts and saves target/city-guide-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityGuideStart {
    @Test
    public void start() throws Exception {
        EventyaServer server = new EventyaServer();
        server.start();
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            CityGuideTest.startToSplash(activity);
            Screen.save(activity, "city-guide-start");
            System.out.println("The example app shows:");
            Screen.printVisibleTexts(activity.getWindow().getDecorView());
        } finally {
            // The server is stopped in finally, so a timeout in startToSplash still shuts it down.
            server.stop();
        }
    }
}
