package com.pribevo.app.asiptest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** Tests run against one stub server per class, each test starting from a fresh session state. */
public abstract class StubServerTest {

    @BeforeClass
    public static void startStub() throws Exception {
        TestEnv.startServer();
    }

    @AfterClass
    public static void stopStub() {
        TestEnv.stopServer();
    }

    @Before
    public void resetSession() throws Exception {
        TestEnv.reset();
    }
}
