package com.sydetia.skinbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomeTest extends AppTestBase {
    @Test
    public void startOpensHome() {
        HostUI activity = launch();
        assertTrue(screen(activity) instanceof kindShow);
    }
}
