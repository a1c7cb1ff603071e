/*
 * The single test starts on page 0 and checks the bottom bar: nine tabs, with Forum at index 0,
 * Account at 1 and Media at 8.
 */
package com.appyet;

import static org.junit.Assert.assertEquals;

import com.appyet.activity.MainActivity;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void bottomBarHasAPageForEachModuleAndTheForumAccount() {
        MainActivity activity = launch(0);
        assertEquals(9, activity.bottomBar.getTabCount());
        assertEquals("Forum", activity.bottomBar.getTabAt(0).getText());
        assertEquals("Account", activity.bottomBar.getTabAt(1).getText());
        assertEquals("Media", activity.bottomBar.getTabAt(8).getText());
    }
}
