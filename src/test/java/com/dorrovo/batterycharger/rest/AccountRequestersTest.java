/*
 * Robolectric test that calls the account requesters directly with input the screens would never
 * send. Before each test it calls AppTestSupport.resetSingletons. It checks that a malformed
 * address and a resend for an unused address both return 2. The System.nanoTime suffix makes the
 * resend address differ on each run.
 */
package com.dorrovo.batterycharger.rest;

import com.dorrovo.batterycharger.AppTestSupport;
import com.valvaro.smartcharger.BatteryChargerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Refusals that no screen can provoke, since the screens check their fields first. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestersTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void requestsTheServerRefusesForOtherReasonsGiveTheServerErrorCode() throws Exception {
        BatteryChargerApplication app = (BatteryChargerApplication) RuntimeEnvironment.getApplication();
        assertEquals(2, new CreateAccountRequester(app).requestAccountCreation("not-an-address", "Secret12"));
        assertEquals(2, new ResendAccountCreateMailRequester(app)
                .requestAnotherAccountCreateMail("nobody" + System.nanoTime() + "@test.example"));
    }
}
